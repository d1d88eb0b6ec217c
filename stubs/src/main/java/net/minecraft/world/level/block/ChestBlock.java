// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level.block;

import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Chest block with type and facing properties; their parsers throw on an unknown name, where the
 * game's properties return an empty Optional.
 */
public class ChestBlock extends Block {

    public static final Property<ChestType> TYPE =
            new Property<>("type", ChestType.SINGLE, value -> ChestType.valueOf(value.toUpperCase(Locale.ROOT)));
    public static final Property<Direction> FACING =
            new Property<>("facing", Direction.NORTH, value -> Direction.valueOf(value.toUpperCase(Locale.ROOT)));

    public ChestBlock(String name) {
        super(name, TYPE, FACING);
    }

    /** The direction of the other half of a double chest. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }
}
