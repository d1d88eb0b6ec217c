// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Works out which blocks in front of an extending piston it pushes and which it breaks. */
public class PistonStructureResolver {

    private static final int MAX_PUSH_DEPTH = 12;

    private final Level level;
    private final BlockPos pistonPos;
    private final Direction direction;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction direction) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.direction = direction;
    }

    /** Fills both lists; false when the line is too long to move. */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = pistonPos.relative(direction);
        while (true) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) return true;
            if (state.is(Blocks.TORCH) || state.getBlock() instanceof LiquidBlock) {
                toDestroy.add(pos);
                return true;
            }
            if (toPush.size() == MAX_PUSH_DEPTH) return false;
            toPush.add(pos);
            pos = pos.relative(direction);
        }
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }
}
