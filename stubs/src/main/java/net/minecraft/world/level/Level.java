// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** The blocks of a level; a position never set holds air. */
public abstract class Level implements LevelAccessor {

    public final boolean isClientSide = false;

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    /** Every block that is not air, by position. */
    public Map<BlockPos, BlockState> getBlocks() {
        return blocks;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets the block and tells its neighbours, posting NeighborNotifyEvent as the game does. */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos));
    }
}
