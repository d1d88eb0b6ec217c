/*
 * Holds one team's roster and links and converts them to and from an NBT compound. Each player on
 * the team has one role: the fixed leader, a co-leader, or a regular member. The mutating methods
 * keep each player in at most one role. addMember refuses anyone who already has a role, and
 * promotion and demotion move an id between the two lists. Alliances are stored one-sided as ally
 * team ids, and the getters hand out the live lists.
 */
package com.cynolor.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class Team {
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_LEADER = "leader";
    private static final String KEY_MEMBERS = "members";
    private static final String KEY_CO_LEADERS = "co_leaders";
    private static final String KEY_ALLIES = "allies";
    private static final String KEY_LEAVE_BLOCKS_TO_PLAYER = "leave_blocks_to_player";

    private final UUID id;
    private String name;
    private final UUID leader;
    private final List<UUID> members = new ArrayList<>();
    /** Members promoted to co-leader. */
    private final List<UUID> coLeaders = new ArrayList<>();
    /** Ally team ids. */
    private final List<UUID> allies = new ArrayList<>();
    /**
     * Saved and loaded with the rest of the team, but no method here reads it to make a decision.
     */
    private boolean leaveBlocksToPlayer;

    public Team(UUID id, String name, UUID leader) {
        this.id = id;
        this.name = name;
        this.leader = leader;
    }

    public UUID getId() { return id; }

    public String getName() { return name; }

    public void rename(String newName) { this.name = newName; }

    public UUID getLeader() { return leader; }

    public boolean isLeaveBlocksToPlayer() { return leaveBlocksToPlayer; }

    public void setLeaveBlocksToPlayer(boolean leaveBlocksToPlayer) {
        this.leaveBlocksToPlayer = leaveBlocksToPlayer;
    }

    /**
     * Checks all three roles, so the leader and co-leaders count as members even though neither
     * list holds the leader.
     */
    public boolean isMember(UUID uuid) {
        return uuid.equals(leader) || coLeaders.contains(uuid) || members.contains(uuid);
    }

    public boolean isLeader(UUID uuid) {
        return uuid.equals(leader);
    }

    public boolean isCoLeader(UUID uuid) {
        return coLeaders.contains(uuid);
    }

    /** Leader or co-leader. */
    public boolean isAdmin(UUID uuid) {
        return isLeader(uuid) || isCoLeader(uuid);
    }

    /**
     * Returns the backing list itself, so changes made through it alter the team without passing
     * the role checks below.
     */
    public List<UUID> getMembers() { return members; }

    public List<UUID> getCoLeaders() { return coLeaders; }

    public List<UUID> getAllies() { return allies; }

    public boolean isAlly(UUID teamId) {
        return allies.contains(teamId);
    }

    /**
     * Refuses the team's own id and any id already listed. A true result records only this side of
     * the alliance.
     */
    public boolean addAlly(UUID teamId) {
        if (teamId.equals(id) || allies.contains(teamId)) {
            return false;
        }
        allies.add(teamId);
        return true;
    }

    /**
     * Returns true only if the id was actually in the list.
     */
    public boolean removeAlly(UUID teamId) {
        return allies.remove(teamId);
    }

    /**
     * The leader is not stored in either list, hence the 1. A leader, 2 co-leaders and 3 members
     * give 1 + 2 + 3 = 6.
     */
    public int memberCount() {
        return 1 + coLeaders.size() + members.size();
    }

    public boolean addMember(UUID uuid) {
        if (uuid.equals(leader) || members.contains(uuid) || coLeaders.contains(uuid)) {
            return false;
        }
        members.add(uuid);
        return true;
    }

    /** Promotes a regular member to co-leader. */
    public boolean promoteToCoLeader(UUID uuid) {
        if (uuid.equals(leader) || coLeaders.contains(uuid)) {
            return false;
        }
        // Only a current regular member can be promoted. An id that is on no list falls through to
        // false and nothing changes.
        if (members.remove(uuid)) {
            coLeaders.add(uuid);
            return true;
        }
        return false;
    }

    /** Demotes a co-leader back to a regular member. */
    public boolean demoteFromCoLeader(UUID uuid) {
        if (!coLeaders.remove(uuid)) {
            return false;
        }
        members.add(uuid);
        return true;
    }

    /** Removes a regular member or co-leader. The leader can never be removed this way. */
    public boolean removePlayer(UUID uuid) {
        if (uuid.equals(leader)) {
            return false;
        }
        boolean removed = members.remove(uuid);
        // Uses |= rather than || so the co-leader list is also cleared even after the member
        // removal succeeds.
        removed |= coLeaders.remove(uuid);
        return removed;
    }

    public CompoundTag save(CompoundTag tag) {
        tag.putUUID(KEY_ID, id);
        tag.putString(KEY_NAME, name);
        tag.putUUID(KEY_LEADER, leader);
        tag.putBoolean(KEY_LEAVE_BLOCKS_TO_PLAYER, leaveBlocksToPlayer);
        // Each id is wrapped in its own compound under "uuid", which is why load reads these lists
        // as compound lists.
        ListTag list = new ListTag();
        for (UUID member : members) {
            CompoundTag memberTag = new CompoundTag();
            memberTag.putUUID("uuid", member);
            list.add(memberTag);
        }
        tag.put(KEY_MEMBERS, list);
        ListTag coList = new ListTag();
        for (UUID coLeader : coLeaders) {
            CompoundTag coTag = new CompoundTag();
            coTag.putUUID("uuid", coLeader);
            coList.add(coTag);
        }
        tag.put(KEY_CO_LEADERS, coList);
        ListTag allyList = new ListTag();
        for (UUID ally : allies) {
            CompoundTag allyTag = new CompoundTag();
            allyTag.putUUID("uuid", ally);
            allyList.add(allyTag);
        }
        tag.put(KEY_ALLIES, allyList);
        return tag;
    }

    public static Team load(CompoundTag tag) {
        Team team = new Team(tag.getUUID(KEY_ID), tag.getString(KEY_NAME), tag.getUUID(KEY_LEADER));
        team.leaveBlocksToPlayer = tag.getBoolean(KEY_LEAVE_BLOCKS_TO_PLAYER);
        ListTag list = tag.getList(KEY_MEMBERS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            team.members.add(list.getCompound(i).getUUID("uuid"));
        }
        // Co-leaders and allies are read only when their keys are present, so a tag without them
        // loads with both lists empty.
        if (tag.contains(KEY_CO_LEADERS)) {
            ListTag coList = tag.getList(KEY_CO_LEADERS, Tag.TAG_COMPOUND);
            for (int i = 0; i < coList.size(); i++) {
                team.coLeaders.add(coList.getCompound(i).getUUID("uuid"));
            }
        }
        if (tag.contains(KEY_ALLIES)) {
            ListTag allyList = tag.getList(KEY_ALLIES, Tag.TAG_COMPOUND);
            for (int i = 0; i < allyList.size(); i++) {
                team.allies.add(allyList.getCompound(i).getUUID("uuid"));
            }
        }
        return team;
    }
}
