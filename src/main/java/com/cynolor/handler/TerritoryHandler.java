/*
 * Guards lodestone-anchored territory claims and blocks outsiders from placing, and optionally
 * breaking, blocks inside a claimed chunk area. tryClaim takes a claim request and checks it
 * against the config, the player's nation and TerritorySavedData. It then either renews the same
 * nation's active claim, refuses one held by another nation or by an overlapping area, or records
 * a new Territory. The event handlers look up the active territory for the affected chunk and
 * cancel the event for players who are not members of the owning nation. Both paths read the
 * shared saved data for the level and compare against the current wall-clock time, so expiry is
 * judged at each call.
 */
package com.cynolor.handler;

import com.mojang.logging.LogUtils;
import com.cynolor.config.ReinforcementConfig;
import com.cynolor.data.Team;
import com.cynolor.data.TeamSavedData;
import com.cynolor.data.Territory;
import com.cynolor.data.TerritorySavedData;

import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.slf4j.Logger;

/**
 * Nation territory claiming + permission checks for block place/break, driven by lodestone anchors.
 * A territory is claimed at a lodestone, renewed by claiming it again, expires after a configurable
 * number of days, and grants member-only place (and optionally break) rights within a configurable
 * chunk radius around the anchor.
 */
public class TerritoryHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Only static members are used, so instances are never created.
     */
    private TerritoryHandler() {
    }

    // Claim / renew (server-only)

    public static boolean tryClaim(ServerLevel level, BlockPos lodestonePos, Player player) {
        if (!ReinforcementConfig.TERRITORY_ENABLED.get()) {
            player.sendSystemMessage(Component.literal("Territory claims are disabled on this server."));
            return false;
        }

        TeamSavedData teams = TeamSavedData.get(level);
        Team team = teams.getTeamOf(player.getUUID());
        if (team == null) {
            player.sendSystemMessage(Component.literal("You need to be in a nation to claim territory."));
            return false;
        }

        // Captured once so the active-claim lookups and the new expiry all use the same instant.
        long now = System.currentTimeMillis();
        // For example, a setting of 7 days becomes 604,800,000 milliseconds.
        long durationMillis = TimeUnit.DAYS.toMillis(ReinforcementConfig.TERRITORY_DURATION_DAYS.get());
        TerritorySavedData data = TerritorySavedData.get(level);

        // immutable() gives a fixed copy in case the caller passed a mutable BlockPos, which could
        // change after being used as a lookup key.
        Territory existing = data.getActiveAtAnchor(lodestonePos.immutable(), now);
        if (existing != null) {
            if (existing.getNationId().equals(team.getId())) {
                // Expiry is set to now plus the full duration, not the remaining time plus the
                // duration.
                existing.refresh(now + durationMillis);
                // The territory object was changed in place rather than through add, so the saved
                // data is flagged explicitly.
                data.markDirty();
                player.sendSystemMessage(Component.literal("Territory renewed. Protection is extended by another "
                        + ReinforcementConfig.TERRITORY_DURATION_DAYS.get() + " days."));
                LOGGER.info("[Reinforced] Nation '{}' renewed territory at {} by {}",
                        team.getName(), lodestonePos, player.getGameProfile().getName());
                return true;
            }
            player.sendSystemMessage(
                    Component.literal("Another nation currently protects this lodestone's territory."));
            return false;
        }

        int radius = ReinforcementConfig.TERRITORY_CHUNK_RADIUS.get();
        ChunkPos anchorChunk = new ChunkPos(lodestonePos);
        // The check covers a square of chunks around the anchor chunk; radius 2 spans 5x5, or 25,
        // chunks.
        if (data.conflictsWithOtherNation(anchorChunk.x, anchorChunk.z, radius, team.getId(), now)) {
            player.sendSystemMessage(Component.literal("This area is already claimed by another nation."));
            return false;
        }

        data.add(new Territory(lodestonePos.immutable(), team.getId(), now + durationMillis));
        player.sendSystemMessage(Component.literal("Territory claimed by nation '" + team.getName()
                + "'. Blocks in the surrounding "
                + (radius == 0 ? "chunk" : ((2 * radius + 1) + "x" + (2 * radius + 1)) + " chunk area")
                + " can no longer be placed by outsiders for "
                + ReinforcementConfig.TERRITORY_DURATION_DAYS.get()
                + " days. Re-click the lodestone with netherite before then to renew."));
        LOGGER.info("[Reinforced] Nation '{}' claimed territory (radius {}) anchored at {} by {}",
                team.getName(), radius, lodestonePos, player.getGameProfile().getName());
        return true;
    }

    // Block-place / block-break turf protection

    @SubscribeEvent
    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        // The boolean result is ignored because a single placement has nothing after it to stop.
        handlePlace(event.getLevel(), event.getPos(), event.getEntity(), event);
    }

    @SubscribeEvent
    public static void onMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
        Entity entity = event.getEntity();
        // Each replaced position is checked, stopping at the first denial so the event is
        // cancelled and the player messaged only once.
        for (BlockSnapshot snapshot : event.getReplacedBlockSnapshots()) {
            if (handlePlace(event.getLevel(), snapshot.getPos(), entity, event)) {
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!ReinforcementConfig.TERRITORY_PROTECT_BREAKING.get()) {
            return;
        }
        // Client-side levels are skipped; saved data is only read on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // Bypass needs both creative instabuild and the bypass setting.
        if (player.getAbilities().instabuild && ReinforcementConfig.TERRITORY_CREATIVE_BYPASS.get()) {
            return;
        }

        TeamSavedData teams = TeamSavedData.get(level);
        Territory territory = TerritorySavedData.get(level)
                .getActiveForChunk(level, new ChunkPos(event.getPos()), System.currentTimeMillis());
        if (territory == null) return;

        Team playerTeam = teams.getTeamOf(player.getUUID());
        // Players with no nation count as outsiders.
        if (playerTeam == null || !playerTeam.getId().equals(territory.getNationId())) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal("This territory is protected by nation '"
                    + nationName(teams, territory) + "' - you cannot break blocks here."));
        }
    }

    /**
     * Returns true only when the placement was denied; server-side misses, bypassing creative
     * players, unclaimed chunks, non-player entities and members all return false.
     */
    private static boolean handlePlace(LevelAccessor accessor, BlockPos pos, Entity entity, BlockEvent event) {
        if (!(accessor instanceof ServerLevel level)) {
            return false;
        }
        if (entity instanceof Player player && player.getAbilities().instabuild
                && ReinforcementConfig.TERRITORY_CREATIVE_BYPASS.get()) {
            return false;
        }

        TeamSavedData teams = TeamSavedData.get(level);
        Territory territory = TerritorySavedData.get(level)
                .getActiveForChunk(level, new ChunkPos(pos), System.currentTimeMillis());
        if (territory == null) return false;

        // Non-player entities may place inside a territory, so only players are restricted.
        if (!(entity instanceof Player player)) return false;

        Team playerTeam = teams.getTeamOf(player.getUUID());
        if (playerTeam != null && playerTeam.getId().equals(territory.getNationId())) return false;

        // The cancel applies only when the event supports cancellation; the message and true
        // result follow in either case.
        if (event instanceof ICancellableEvent cancellable) {
            cancellable.setCanceled(true);
        }
        player.sendSystemMessage(Component.literal("This territory is protected by nation '"
                + nationName(teams, territory) + "' - you cannot place blocks here."));
        return true;
    }

    private static String nationName(TeamSavedData teams, Territory territory) {
        // Falls back to a generic label when the owning nation's id no longer resolves to a team.
        Team team = teams.getTeam(territory.getNationId());
        return team != null ? team.getName() : "an unknown nation";
    }
}
