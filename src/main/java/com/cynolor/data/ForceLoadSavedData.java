/*
 * Keeps a per-dimension set of lamp positions in the world's saved data so the set survives
 * restarts. get fetches or creates the instance through the level's data storage, and load and
 * save convert it to and from a list of x/y/z compounds. add, remove and clear mark the data dirty
 * only when the set really changes, so a call that changes nothing does not trigger a rewrite.
 */
package com.cynolor.data;

import java.util.LinkedHashSet;
import java.util.Set;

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
 * Stores the currently active force-load lamps (redstone lamps that are lit and have a reinforced
 * beacon on top).
 */
public class ForceLoadSavedData extends SavedData {

    public static final String DATA_NAME = "reinforced_forceload";

    /**
     * LinkedHashSet keeps insertion order, so iteration and the saved list follow the order in
     * which lamps were added.
     */
    private final Set<BlockPos> lamps = new LinkedHashSet<>();

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (BlockPos pos : lamps) {
            CompoundTag posTag = new CompoundTag();
            posTag.putInt("x", pos.getX());
            posTag.putInt("y", pos.getY());
            posTag.putInt("z", pos.getZ());
            list.add(posTag);
        }
        // This key must match the one read in load, or saved lamps are lost on the next load.
        tag.put("Lamps", list);
        return tag;
    }

    public static ForceLoadSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ForceLoadSavedData data = new ForceLoadSavedData();
        // An absent Lamps entry gives an empty list, so a new save loads with no lamps.
        ListTag list = tag.getList("Lamps", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag posTag = list.getCompound(i);
            data.lamps.add(new BlockPos(posTag.getInt("x"), posTag.getInt("y"), posTag.getInt("z")));
        }
        return data;
    }

    public static ForceLoadSavedData get(Level level) {
        // Throws instead of returning client-side data, so callers must check the side first.
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel)) {
            throw new IllegalStateException("Force-load data can only be accessed on the server side.");
        }
        DimensionDataStorage storage = serverLevel.getDataStorage();
        // Returns the instance already held for this dimension if there is one; otherwise it reads
        // DATA_NAME through load or creates an empty set.
        return storage.computeIfAbsent(
                new SavedData.Factory<>(ForceLoadSavedData::new, ForceLoadSavedData::load), DATA_NAME);
    }

    /** The live, mutable set of registered lamp positions. Do not mutate directly; use add/remove. */
    public Set<BlockPos> getLamps() {
        // Returned without a copy, so direct edits skip setDirty and are not saved unless
        // something else marks the data dirty.
        return lamps;
    }

    public boolean contains(BlockPos pos) {
        return lamps.contains(pos.immutable());
    }

    /** Registers a lamp. @return true if it was not already registered. */
    public boolean add(BlockPos pos) {
        boolean added = lamps.add(pos.immutable());
        if (added) {
            setDirty();
        }
        return added;
    }

    /** Unregisters a lamp. @return true if it was registered. */
    public boolean remove(BlockPos pos) {
        boolean removed = lamps.remove(pos.immutable());
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public void clear() {
        // The emptiness check keeps an already empty set from being marked dirty.
        if (!lamps.isEmpty()) {
            lamps.clear();
            setDirty();
        }
    }
}
