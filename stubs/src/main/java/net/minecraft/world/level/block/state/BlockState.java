// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

/** A block with its property values; a property never set holds its default. */
public class BlockState {

    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block) {
        this(block, Map.of());
    }

    private BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        // Any property, even one this block lacks, gives its default here; the game throws
        // IllegalArgumentException for a property the block does not have.
        return (T) values.getOrDefault(property, property.getDefault());
    }

    public <T> BlockState setValue(Property<T> property, T value) {
        Map<Property<?>, Object> copy = new HashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(block.toString());
        for (Property<?> property : block.getProperties()) {
            sb.append(' ').append(property.getName()).append('=').append(getValue(property).toString().toLowerCase());
        }
        return sb.toString();
    }
}
