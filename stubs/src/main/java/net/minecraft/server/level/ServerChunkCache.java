// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {

    private final Set<ChunkPos> forcedChunks = new LinkedHashSet<>();

    /**
     * Only records the set; the game also adds or removes a ticket that loads the chunk.
     */
    public void updateChunkForced(ChunkPos pos, boolean forced) {
        if (forced) {
            forcedChunks.add(pos);
        } else {
            forcedChunks.remove(pos);
        }
    }

    public Set<ChunkPos> getForcedChunks() {
        return forcedChunks;
    }
}
