// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A 16 by 16 column of blocks. */
public class ChunkPos {

    public final int x;
    public final int z;

    public ChunkPos(BlockPos pos) {
        this.x = pos.getX() >> 4;
        this.z = pos.getZ() >> 4;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos other && other.x == x && other.z == z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
