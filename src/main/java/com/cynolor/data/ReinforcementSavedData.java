/*
 * Keeps the per-dimension map from block position to reinforcement record, persisted in the
 * level's saved data under DATA_NAME. get returns the instance on the server side only. load
 * rebuilds the map from a Blocks list in which each entry holds a record's own fields plus x, y
 * and z. put and remove mark the data dirty, so the next world save writes it.
 */
package com.cynolor.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Per-dimension registry of reinforced blocks, keyed by block position. Stored in the level's
 * SavedData storage so it persists across world saves.
 */
public class ReinforcementSavedData extends SavedData {

    public static final String DATA_NAME = "reinforced_blocks";

    /**
     * HashMap keeps no order, so the order of the saved list can differ between saves.
     */
    private final Map<BlockPos, ReinforcedBlockData> blocks = new HashMap<>();

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, ReinforcedBlockData> entry : blocks.entrySet()) {
            // The position is written into the same compound as the record's fields, so x, y and z
            // must not clash with any key ReinforcedBlockData uses.
            CompoundTag dataTag = entry.getValue().save(new CompoundTag());
            dataTag.putInt("x", entry.getKey().getX());
            dataTag.putInt("y", entry.getKey().getY());
            dataTag.putInt("z", entry.getKey().getZ());
            list.add(dataTag);
        }
        tag.put("Blocks", list);
        return tag;
    }

    public static ReinforcementSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ReinforcementSavedData data = new ReinforcementSavedData();
        ListTag list = tag.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag dataTag = list.getCompound(i);
            BlockPos pos = new BlockPos(dataTag.getInt("x"), dataTag.getInt("y"), dataTag.getInt("z"));
            // If two entries share a position, the later one replaces the earlier.
            data.blocks.put(pos, ReinforcedBlockData.load(dataTag));
        }
        return data;
    }

    public static ReinforcementSavedData get(Level level) {
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel)) {
            throw new IllegalStateException("Reinforcement data can only be accessed on the server side.");
        }
        DimensionDataStorage storage = serverLevel.getDataStorage();
        return storage.computeIfAbsent(
                new SavedData.Factory<>(ReinforcementSavedData::new, ReinforcementSavedData::load), DATA_NAME);
    }

    /**
     * Returns null for a position that is not reinforced; CreateCompat treats a non-null result as
     * reinforced.
     */
    public ReinforcedBlockData get(BlockPos pos) {
        return blocks.get(pos.immutable());
    }

    public void put(BlockPos pos, ReinforcedBlockData data) {
        blocks.put(pos.immutable(), data);
        setDirty();
    }

    /**
     * Returns null if nothing was stored at the position, but still marks the data dirty.
     */
    public ReinforcedBlockData remove(BlockPos pos) {
        ReinforcedBlockData removed = blocks.remove(pos.immutable());
        setDirty();
        return removed;
    }

    public Iterable<Map.Entry<BlockPos, ReinforcedBlockData>> getAll() {
        // A live view of the map, so removing entries through it bypasses setDirty.
        return blocks.entrySet();
    }
}
