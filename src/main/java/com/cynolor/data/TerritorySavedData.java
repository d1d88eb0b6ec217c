/*
 * Keeps the claims of a single dimension in that level's own data storage, unlike team data, which
 * is stored only in the overworld. The chunk queries walk the list from its end and delete expired
 * claims as they meet them, marking the data dirty. Each claim covers a square of chunks around
 * its anchor chunk, whose size is set by the configured radius.
 */
package com.cynolor.data;

import com.cynolor.config.ReinforcementConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Stores all territories claimed in a dimension.
 */
public class TerritorySavedData extends SavedData {
    public static final String DATA_NAME = "reinforced_territory";

    private final List<Territory> territories = new ArrayList<>();

    public TerritorySavedData() {
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Territory territory : territories) {
            CompoundTag entryTag = new CompoundTag();
            // The anchor is stored as three separate ints, and load rebuilds a BlockPos from them.
            entryTag.putInt("x", territory.getAnchor().getX());
            entryTag.putInt("y", territory.getAnchor().getY());
            entryTag.putInt("z", territory.getAnchor().getZ());
            entryTag.putUUID("nation", territory.getNationId());
            entryTag.putLong("expires", territory.getExpiresAt());
            list.add(entryTag);
        }
        tag.put("Territories", list);
        return tag;
    }

    public static TerritorySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        TerritorySavedData data = new TerritorySavedData();
        ListTag list = tag.getList("Territories", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.getCompound(i);
            BlockPos anchor = new BlockPos(entryTag.getInt("x"), entryTag.getInt("y"), entryTag.getInt("z"));
            data.territories.add(new Territory(anchor, entryTag.getUUID("nation"), entryTag.getLong("expires")));
        }
        return data;
    }

    public static TerritorySavedData get(Level level) {
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel)) {
            throw new IllegalStateException("Territory data can only be accessed on the server side.");
        }
        DimensionDataStorage storage = serverLevel.getDataStorage();
        return storage.computeIfAbsent(new SavedData.Factory<>(TerritorySavedData::new, TerritorySavedData::load), DATA_NAME);
    }

    public List<Territory> getAll() {
        return territories;
    }

    /**
     * Appends without checking for an existing claim at the same anchor, and always returns true.
     */
    public boolean add(Territory territory) {
        territories.add(territory);
        setDirty();
        return true;
    }

    public void remove(Territory territory) {
        // Territory does not override equals, so this removes only the very instance passed in.
        territories.remove(territory);
        setDirty();
    }

    public void markDirty() {
        setDirty();
    }

    /**
     * Matches the exact anchor block. Unlike the chunk queries, it leaves expired claims in place.
     */
    public Territory getActiveAtAnchor(BlockPos anchor, long now) {
        for (Territory territory : territories) {
            if (territory.getAnchor().equals(anchor.immutable()) && territory.isActive(now)) {
                return territory;
            }
        }
        return null;
    }

    /**
     * Returns the first active territory whose claim zone covers the given chunk, purging expired
     * claims along the way.
     */
    public Territory getActiveForChunk(ServerLevel level, ChunkPos chunkPos, long now) {
        int radius = ReinforcementConfig.TERRITORY_CHUNK_RADIUS.get();
        Territory found = null;
        // Iterating from the end means that removing index i does not shift the claims still to be
        // visited.
        for (int i = territories.size() - 1; i >= 0; i--) {
            Territory territory = territories.get(i);
            if (!territory.isActive(now)) {
                territories.remove(i);
                setDirty();
            } else if (found == null && coversChunk(territory, chunkPos, radius)) {
                found = territory;
            }
        }
        return found;
    }

    /**
     * Checks whether an active claim of a different nation has its anchor chunk within twice the
     * given radius of the given anchor chunk coordinates, purging expired claims along the way.
     */
    public boolean conflictsWithOtherNation(int anchorChunkX, int anchorChunkZ, int radius, UUID nationId, long now) {
        for (int i = territories.size() - 1; i >= 0; i--) {
            Territory territory = territories.get(i);
            if (!territory.isActive(now)) {
                territories.remove(i);
                setDirty();
                continue;
            }
            // A nation's own claims never conflict with one another.
            if (territory.getNationId().equals(nationId)) {
                continue;
            }
            int distance = Math.max(
                    Math.abs(territory.getAnchorChunkX() - anchorChunkX),
                    Math.abs(territory.getAnchorChunkZ() - anchorChunkZ));
            // The limit is twice the radius because the two claim squares then share at least one
            // chunk column or row. With radius 2, anchors 4 chunks apart overlap, 10±2 and 14±2
            // sharing chunk 12, while anchors 5 apart do not.
            if (distance <= radius * 2) {
                // Returning early means claims not yet visited are not purged on this call.
                return true;
            }
        }
        return false;
    }

    /**
     * Covers a square, not a circle. With radius 2 and anchor chunk (10, 5), chunks x 8 to 12 and
     * z 3 to 7 are covered, which is 5 by 5.
     */
    private static boolean coversChunk(Territory territory, ChunkPos chunkPos, int radius) {
        return Math.abs(territory.getAnchorChunkX() - chunkPos.x) <= radius
                && Math.abs(territory.getAnchorChunkZ() - chunkPos.z) <= radius;
    }
}
