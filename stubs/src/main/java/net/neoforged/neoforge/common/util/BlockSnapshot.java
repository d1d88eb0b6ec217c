// Plain stand-in for the loader (NeoForge), written for this project.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;

public class BlockSnapshot {

    private final BlockPos pos;

    public BlockSnapshot(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }
}
