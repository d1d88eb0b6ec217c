// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {

    private final String name;
    private final List<Property<?>> properties;
    private final BlockState defaultState;

    public Block(String name, Property<?>... properties) {
        this.name = name;
        this.properties = List.of(properties);
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    /**
     * Gives the bare name, where the game gives Block{namespace:name}.
     */
    @Override
    public String toString() {
        return name;
    }
}
