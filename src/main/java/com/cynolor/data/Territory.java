/*
 * Represents one claim: an anchor block, the owning nation's id, and an expiry time. The claim is
 * active only while the current time is strictly below that expiry, and refresh moves the expiry.
 * Chunk coordinates are derived from the anchor each time they are asked for.
 */
package com.cynolor.data;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class Territory {
    private final BlockPos anchor;
    private final UUID nationId;
    private long expiresAt;

    public Territory(BlockPos anchor, UUID nationId, long expiresAt) {
        // An immutable copy, so a mutable position passed in cannot later move the anchor.
        this.anchor = anchor.immutable();
        this.nationId = nationId;
        this.expiresAt = expiresAt;
    }

    public BlockPos getAnchor() { return anchor; }

    public UUID getNationId() { return nationId; }

    public long getExpiresAt() { return expiresAt; }

    public boolean isActive(long now) { return now < expiresAt; }

    /** Renews the claim's lifetime. */
    public void refresh(long newExpiresAt) {
        this.expiresAt = newExpiresAt;
    }

    public int getAnchorChunkX() { return new ChunkPos(anchor).x; }

    public int getAnchorChunkZ() { return new ChunkPos(anchor).z; }
}
