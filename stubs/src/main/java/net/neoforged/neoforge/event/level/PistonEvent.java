// Plain stand-in for the loader (NeoForge), written for this project.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PistonEvent extends BlockEvent {

    private final Direction direction;

    protected PistonEvent(Level level, BlockPos pos, Direction direction) {
        super(level, pos);
        this.direction = direction;
    }

    /** A fresh resolver for the blocks this piston would push or destroy. */
    public PistonStructureResolver getStructureHelper() {
        return new PistonStructureResolver((Level) getLevel(), getPos(), direction);
    }

    /** Posted before a piston extends; cancelled, it does not move. */
    public static class Pre extends PistonEvent implements ICancellableEvent {

        public Pre(Level level, BlockPos pos, Direction direction) {
            super(level, pos, direction);
        }
    }
}
