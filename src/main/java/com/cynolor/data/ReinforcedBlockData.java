/*
 * Holds one block's reinforcement record: owner (a player or a team), material type, current and
 * maximum durability, who applied it, and flags for ally access, public access and blast
 * resistance. Only durability changes in place, through damage. Every other change goes through a
 * with- or as- method that returns a new copy, so callers must store the returned object back into
 * the registry. save and load convert the record to and from NBT fields, using defaults for fields
 * a tag lacks.
 */
package com.cynolor.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Reinforcement state stored in a registry keyed by block position (see {@link ReinforcementSavedData}).
 */
public class ReinforcedBlockData {

    /**
     * save and load share these keys, so renaming one breaks the reading of data that is already
     * saved.
     */
    private static final String KEY_OWNER = "owner";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DURABILITY = "durability";
    private static final String KEY_MAX_DURABILITY = "max_durability";
    private static final String KEY_TEAM_OWNER = "team_owner";
    private static final String KEY_REINFORCED_BY = "reinforced_by";
    private static final String KEY_ALLY_ACCESS = "ally_access";
    private static final String KEY_PUBLIC_ACCESS = "public_access";
    private static final String KEY_BLAST_RESISTANT = "blast_resistant";

    /**
     * When teamOwner is true this holds a team id, not a player id, as asTeamOwned shows.
     */
    private final UUID owner;
    private final ReinforcementType type;
    /**
     * The only mutable field; damage lowers it and never takes it below 0.
     */
    private int durability;
    private final int maxDurability;
    private final boolean teamOwner;
    private final UUID reinforcedBy;
    private final boolean allyAccess;
    private final boolean publicAccess;
    private final boolean blastResistant;

    public ReinforcedBlockData(UUID owner, ReinforcementType type, int durability, int maxDurability) {
        // Shortest form: player-owned, reinforced by the owner itself, private and not blast
        // resistant.
        this(owner, type, durability, maxDurability, false, owner, false, false, false);
    }

    public ReinforcedBlockData(UUID owner, ReinforcementType type, int durability, int maxDurability, boolean teamOwner, UUID reinforcedBy) {
        this(owner, type, durability, maxDurability, teamOwner, reinforcedBy, false, false, false);
    }

    public ReinforcedBlockData(UUID owner, ReinforcementType type, int durability, int maxDurability, boolean teamOwner, UUID reinforcedBy, boolean allyAccess) {
        this(owner, type, durability, maxDurability, teamOwner, reinforcedBy, allyAccess, false, false);
    }

    public ReinforcedBlockData(UUID owner, ReinforcementType type, int durability, int maxDurability, boolean teamOwner, UUID reinforcedBy, boolean allyAccess, boolean publicAccess) {
        this(owner, type, durability, maxDurability, teamOwner, reinforcedBy, allyAccess, publicAccess, false);
    }

    /**
     * Each shorter constructor delegates here and fills the flags it omits with false.
     */
    public ReinforcedBlockData(UUID owner, ReinforcementType type, int durability, int maxDurability, boolean teamOwner, UUID reinforcedBy, boolean allyAccess, boolean publicAccess, boolean blastResistant) {
        this.owner = owner;
        this.type = type;
        this.durability = durability;
        this.maxDurability = maxDurability;
        this.teamOwner = teamOwner;
        this.reinforcedBy = reinforcedBy;
        this.allyAccess = allyAccess;
        this.publicAccess = publicAccess;
        this.blastResistant = blastResistant;
    }

    public UUID getOwner() {
        return owner;
    }

    public ReinforcementType getType() {
        return type;
    }

    public int getDurability() {
        return durability;
    }

    public int getMaxDurability() {
        return maxDurability;
    }

    public boolean isTeamOwner() {
        return teamOwner;
    }

    public UUID getReinforcedBy() {
        return reinforcedBy;
    }

    /** Applies damage and returns the remaining durability. */
    public int damage(int amount) {
        // Clamps at zero. For example, durability 3 hit for 5 leaves 0, and the method returns 0,
        // so the caller can test for a broken reinforcement without a second call.
        durability = Math.max(0, durability - amount);
        return durability;
    }

    /** Whether allies may interact with this block. */
    public boolean isAllyAccessible() {
        return allyAccess;
    }

    /** Whether anyone may interact with this block, allies and non-members included. */
    public boolean isPublicAccessible() {
        return publicAccess;
    }

    /** Whether this block resists explosions entirely (no damage, never destroyed). */
    public boolean isBlastResistant() {
        return blastResistant;
    }

    /** Copy of this data with ally access set. */
    public ReinforcedBlockData withAllyAccess(boolean allyAccess) {
        return new ReinforcedBlockData(owner, type, durability, maxDurability, teamOwner, reinforcedBy, allyAccess, publicAccess, blastResistant);
    }

    /** Copy of this data with public access set. */
    public ReinforcedBlockData withPublicAccess(boolean publicAccess) {
        return new ReinforcedBlockData(owner, type, durability, maxDurability, teamOwner, reinforcedBy, allyAccess, publicAccess, blastResistant);
    }

    /** Copy of this data with explosion resistance set. */
    public ReinforcedBlockData withBlastResistance(boolean blastResistant) {
        return new ReinforcedBlockData(owner, type, durability, maxDurability, teamOwner, reinforcedBy, allyAccess, publicAccess, blastResistant);
    }

    /** Copy of this data with ownership converted to the given team. */
    public ReinforcedBlockData asTeamOwned(UUID teamId) {
        // Sets teamOwner and replaces the owner with the team id, but keeps reinforcedBy, so the
        // player who applied the reinforcement is still recorded.
        return new ReinforcedBlockData(teamId, type, durability, maxDurability, true, reinforcedBy, allyAccess, publicAccess, blastResistant);
    }

    /** Copy of this data with ownership converted back to a single player. */
    public ReinforcedBlockData asPlayerOwned(UUID newOwner) {
        // Also resets reinforcedBy to the new owner, so the earlier record of who reinforced the
        // block is dropped.
        return new ReinforcedBlockData(newOwner, type, durability, maxDurability, false, newOwner, allyAccess, publicAccess, blastResistant);
    }

    public CompoundTag save(CompoundTag tag) {
        // owner is written as a string but reinforcedBy through putUUID, so load must read them
        // back in these two different ways.
        tag.putString(KEY_OWNER, owner.toString());
        tag.putString(KEY_TYPE, type.name());
        tag.putInt(KEY_DURABILITY, durability);
        tag.putInt(KEY_MAX_DURABILITY, maxDurability);
        tag.putBoolean(KEY_TEAM_OWNER, teamOwner);
        tag.putUUID(KEY_REINFORCED_BY, reinforcedBy);
        tag.putBoolean(KEY_ALLY_ACCESS, allyAccess);
        tag.putBoolean(KEY_PUBLIC_ACCESS, publicAccess);
        tag.putBoolean(KEY_BLAST_RESISTANT, blastResistant);
        return tag;
    }

    public static ReinforcedBlockData load(CompoundTag tag) {
        UUID owner = UUID.fromString(tag.getString(KEY_OWNER));
        // A type name that matches no constant falls back to IRON through fromName instead of
        // failing.
        ReinforcementType type = ReinforcementType.fromName(tag.getString(KEY_TYPE));
        // If the tag lacks durability or max durability, getInt reads it as 0.
        int durability = tag.getInt(KEY_DURABILITY);
        int maxDurability = tag.getInt(KEY_MAX_DURABILITY);
        boolean teamOwner = tag.getBoolean(KEY_TEAM_OWNER);
        // Data without the reinforcedBy field falls back to the owner.
        UUID reinforcedBy = tag.contains(KEY_REINFORCED_BY) ? tag.getUUID(KEY_REINFORCED_BY) : owner;
        // Data without the allyAccess / publicAccess / blastResistant fields becomes private and
        // not blast resistant.
        boolean allyAccess = tag.contains(KEY_ALLY_ACCESS) && tag.getBoolean(KEY_ALLY_ACCESS);
        boolean publicAccess = tag.contains(KEY_PUBLIC_ACCESS) && tag.getBoolean(KEY_PUBLIC_ACCESS);
        boolean blastResistant = tag.contains(KEY_BLAST_RESISTANT) && tag.getBoolean(KEY_BLAST_RESISTANT);
        return new ReinforcedBlockData(owner, type, durability, maxDurability, teamOwner, reinforcedBy, allyAccess, publicAccess, blastResistant);
    }
}
