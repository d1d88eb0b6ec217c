/*
 * Keeps every team, an index from lower-cased name to team id, and pending invitations from player
 * to inviting team ids. All of this lives in one SavedData stored in the overworld. Each mutator
 * here calls setDirty so the world save writes the change. Code that changes a Team directly must
 * call markDirty. Removing a team clears only its map and name entries. Ally references and
 * invitations are cleared separately through removeAllAllyRefs and removeInvitesForTeam.
 */
package com.cynolor.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class TeamSavedData extends SavedData {
    public static final String DATA_NAME = "reinforced_teams";

    private final Map<UUID, Team> teams = new HashMap<>();
    /**
     * Keys are lower-cased with Locale.ROOT, so "Alpha" and "ALPHA" share one key and the result
     * does not depend on the server's default locale.
     */
    private final Map<String, UUID> byName = new HashMap<>();
    /** Pending invitations: player → ids of teams that invited them. */
    private final Map<UUID, Set<UUID>> invites = new HashMap<>();

    public TeamSavedData() {
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Team team : teams.values()) {
            list.add(team.save(new CompoundTag()));
        }
        tag.put("Teams", list);
        // Invitations are flattened into one compound per player and team pair. A player invited
        // by two teams produces two entries.
        ListTag inviteList = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> entry : invites.entrySet()) {
            for (UUID teamId : entry.getValue()) {
                CompoundTag inviteTag = new CompoundTag();
                inviteTag.putUUID("player", entry.getKey());
                inviteTag.putUUID("team", teamId);
                inviteList.add(inviteTag);
            }
        }
        // The key is left out when there are no invitations. load then reads the missing list as
        // empty.
        if (!inviteList.isEmpty()) {
            tag.put("Invites", inviteList);
        }
        return tag;
    }

    public static TeamSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        TeamSavedData data = new TeamSavedData();
        ListTag list = tag.getList("Teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Team team = Team.load(list.getCompound(i));
            data.teams.put(team.getId(), team);
            // The name index is not saved. It is rebuilt here from each loaded team's name.
            data.byName.put(team.getName().toLowerCase(Locale.ROOT), team.getId());
        }
        ListTag inviteList = tag.getList("Invites", Tag.TAG_COMPOUND);
        for (int i = 0; i < inviteList.size(); i++) {
            CompoundTag inviteTag = inviteList.getCompound(i);
            data.invites.computeIfAbsent(inviteTag.getUUID("player"), k -> new HashSet<>())
                    .add(inviteTag.getUUID("team"));
        }
        return data;
    }

    /** Data is stored globally, so it always lives in the overworld's storage. */
    public static TeamSavedData get(MinecraftServer server) {
        // computeIfAbsent returns the cached instance. If none is cached, it loads the instance
        // through load or creates an empty one through the constructor.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TeamSavedData::new, TeamSavedData::load), DATA_NAME);
    }

    public static TeamSavedData get(ServerLevel level) {
        return get(level.getServer());
    }

    public static TeamSavedData get(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            return get(serverLevel);
        }
        // Client-side levels have no saved data, so the call fails instead of returning something.
        throw new IllegalStateException("Nations can only be accessed on the server side.");
    }

    public Team createTeam(String name, UUID leader) {
        Team team = new Team(UUID.randomUUID(), name, leader);
        teams.put(team.getId(), team);
        // A name that is already indexed is overwritten here, not refused.
        byName.put(name.toLowerCase(Locale.ROOT), team.getId());
        setDirty();
        return team;
    }

    /** Renames a team and moves its name index entry to the new name. */
    public void renameTeam(Team team, String newName) {
        byName.remove(team.getName().toLowerCase(Locale.ROOT));
        team.rename(newName);
        byName.put(newName.toLowerCase(Locale.ROOT), team.getId());
        setDirty();
    }

    public Team getTeam(UUID id) {
        return teams.get(id);
    }

    public Team getTeamByName(String name) {
        UUID id = byName.get(name.toLowerCase(Locale.ROOT));
        return id == null ? null : teams.get(id);
    }

    public Team getTeamOf(UUID player) {
        // Scans every team in turn and returns the first one where the player holds any role.
        for (Team team : teams.values()) {
            if (team.isMember(player)) {
                return team;
            }
        }
        return null;
    }

    /** True if player b is a member of player a's team. */
    public boolean isInSameTeam(UUID a, UUID b) {
        Team team = getTeamOf(a);
        // False when player a has no team. When a and b are the same id and that player has a
        // team, the result is true.
        return team != null && team.isMember(b);
    }

    /** True if teams a and b list each other as allies. */
    public boolean areAllied(Team a, Team b) {
        // Both lists are checked, so one team's offer alone makes no alliance.
        return a != null && b != null && a.isAlly(b.getId()) && b.isAlly(a.getId());
    }

    /** Severs the alliance between two teams, if any. */
    public void breakAlliance(UUID aId, UUID bId) {
        // Either team may be missing. Each side that exists drops the other, and the data is
        // marked dirty even if neither list changed.
        Team a = teams.get(aId);
        Team b = teams.get(bId);
        if (a != null) {
            a.removeAlly(bId);
        }
        if (b != null) {
            b.removeAlly(aId);
        }
        setDirty();
    }

    public Collection<Team> getTeams() {
        // A live view of the map, so removing from it removes teams without updating the name
        // index.
        return teams.values();
    }

    /** Marks the data dirty after an in-place team mutation. */
    public void markDirty() {
        setDirty();
    }

    public void removeTeam(UUID id) {
        Team team = teams.remove(id);
        if (team != null) {
            byName.remove(team.getName().toLowerCase(Locale.ROOT));
            setDirty();
        }
    }

    /** Strips a team from every team's ally list. */
    public void removeAllAllyRefs(UUID teamId) {
        for (Team team : teams.values()) {
            // Marks the data dirty only when some team actually listed the id.
            if (team.removeAlly(teamId)) {
                setDirty();
            }
        }
    }

    // ---- Invitations -------------------------------------------------------

    /** Records an invitation; returns false if the same invitation is already pending. */
    public boolean addInvite(UUID player, UUID teamId) {
        // The player's set is created on first use. HashSet.add returns false for a duplicate, and
        // then nothing is marked dirty.
        Set<UUID> teamIds = invites.computeIfAbsent(player, k -> new HashSet<>());
        boolean added = teamIds.add(teamId);
        if (added) {
            setDirty();
        }
        return added;
    }

    public boolean hasInvite(UUID player, UUID teamId) {
        Set<UUID> teamIds = invites.get(player);
        return teamIds != null && teamIds.contains(teamId);
    }

    public boolean removeInvite(UUID player, UUID teamId) {
        Set<UUID> teamIds = invites.get(player);
        if (teamIds != null && teamIds.remove(teamId)) {
            // An emptied set is dropped so the map keeps no players with no invitations.
            if (teamIds.isEmpty()) {
                invites.remove(player);
            }
            setDirty();
            return true;
        }
        return false;
    }

    /** Clears every pending invitation to a team. */
    public void removeInvitesForTeam(UUID teamId) {
        boolean removed = false;
        // Uses an explicit iterator so emptied entries can be removed while the map is being
        // looped over.
        Iterator<Map.Entry<UUID, Set<UUID>>> it = invites.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Set<UUID>> entry = it.next();
            if (entry.getValue().remove(teamId)) {
                removed = true;
            }
            if (entry.getValue().isEmpty()) {
                it.remove();
            }
        }
        if (removed) {
            setDirty();
        }
    }
}
