package com.cynolor.handler;

import com.mojang.logging.LogUtils;
import com.cynolor.config.ReinforcementConfig;
import com.cynolor.data.ForceLoadSavedData;
import com.cynolor.data.ReinforcedBlockData;
import com.cynolor.data.ReinforcementSavedData;
import com.cynolor.data.TeamSavedData;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;

/**
 * Keeps the chunk of each registered lamp force-loaded while the lamp is lit, sits under a beacon,
 * both are reinforced, and an authorized player is online. Block updates fill the registry, and
 * this tick pass prunes it.
 */
public class ForceloadHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    private ForceloadHandler() {}

    /**
     * Called once per level per server tick, before the level ticks. Evaluates
     * every registered lamp's validity, applies or clears forced chunks, and emits
     * indicator particles around qualifying lamps. Throttled by the configured
     * force-load tick interval.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Pre event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // A tick without spare time is skipped outright, so that interval's scan waits for the
        // next multiple.
        if (!event.hasTime()) return;

        // Clamped to at least 1 so a zero or negative config value cannot cause a modulo by zero.
        // With 20, the scan runs at game times 0, 20, 40 and so on.
        int interval = Math.max(1, ReinforcementConfig.FORCELOAD_TICK_INTERVAL.get());
        if (level.getGameTime() % interval != 0L) return;

        ForceLoadSavedData data = ForceLoadSavedData.get(level);

        // Feature toggle off: release any chunks we were holding and clear the registry so
        // re-enabling the feature starts from a clean slate.
        if (!ReinforcementConfig.FORCELOAD_ENABLED.get()) {
            for (BlockPos lampPos : data.getLamps()) {
                unforceChunk(level, lampPos);
            }
            // Cleared only after the loop, so the set is not changed while it is being iterated.
            data.clear();
            return;
        }

        // evaluate() removes invalid lamps from the set, so walk a copy.
        for (BlockPos lampPos : new ArrayList<>(data.getLamps())) {
            boolean forceLoading = evaluate(level, lampPos);
            if (forceLoading && ReinforcementConfig.FORCELOAD_PARTICLES.get()) {
                spawnIndicatorParticles(level, lampPos);
            }
        }
    }

    /**
     * Listens for any block update that could plausibly affect lamp validity. Rather than
     * inspecting the changed block, we simply try to register the candidate positions (the
     * changed pos and the pos below it, either of which could be a lamp under a beacon).
     * {@link #registerIfSetup} is a no-op if the position is not actually a featured lamp.
     */
    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!ReinforcementConfig.FORCELOAD_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        registerIfSetup(level, event.getPos());
        // The beacon sits directly above its lamp, so an update reported at the beacon reaches the
        // lamp through below().
        registerIfSetup(level, event.getPos().below());
    }

    /** Adds {@code candidateLamp} to the registry if it is a valid lamp-plus-beacon setup. */
    private static void registerIfSetup(ServerLevel level, BlockPos candidateLamp) {
        BlockState state = level.getBlockState(candidateLamp);
        if (!state.is(Blocks.REDSTONE_LAMP)) return;

        BlockPos beaconPos = candidateLamp.above();
        if (!level.getBlockState(beaconPos).is(Blocks.BEACON)) return;

        // Both the lamp and its parent beacon must be reinforced for the lamp to be eligible
        // for registration. Non-reinforced setups are not tracked at all.
        ReinforcementSavedData data = ReinforcementSavedData.get(level);
        if (data.get(candidateLamp) == null) return;
        if (data.get(beaconPos) == null) return;

        // Registration needs neither a lit lamp nor an online player. An unlit lamp is dropped on
        // the next evaluation and comes back only after another neighbour update. The position is
        // made immutable because it is stored.
        ForceLoadSavedData.get(level).add(candidateLamp.immutable());
    }

    /**
     * Re-checks a previously-registered lamp. If still valid, ensures the chunk is forced.
     * If invalid (broken lamp/beacon, lamp turned off, parent unreinforced, or no currently
     * authorized player on the server), clears the force load and removes the lamp from the
     * registry. Returns whether the lamp is currently force-loading.
     */
    private static boolean evaluate(ServerLevel level, BlockPos lampPos) {
        ForceLoadSavedData data = ForceLoadSavedData.get(level);

        if (!isValidSetup(level, lampPos)) {
            unforceChunk(level, lampPos);
            data.remove(lampPos);
            return false;
        }

        forceChunk(level, lampPos);
        return true;
    }

    private static boolean isValidSetup(ServerLevel level, BlockPos lampPos) {
        BlockState lampState = level.getBlockState(lampPos);
        if (!lampState.is(Blocks.REDSTONE_LAMP)) return false;
        if (!lampState.getValue(RedstoneLampBlock.LIT)) return false;

        BlockPos beaconPos = lampPos.above();
        if (!level.getBlockState(beaconPos).is(Blocks.BEACON)) return false;

        ReinforcementSavedData data = ReinforcementSavedData.get(level);
        ReinforcedBlockData lampData = data.get(lampPos);
        ReinforcedBlockData beaconData = data.get(beaconPos);
        if (lampData == null) return false;     // lamp is not reinforced
        if (beaconData == null) return false;   // beacon itself is not reinforced

        return isOnlineAuthorized(level, lampData, beaconData);
    }

    /**
     * Returns true if at least one currently-online player is the owner or a member of the
     * owning nation of both the lamp and the beacon.
     */
    private static boolean isOnlineAuthorized(ServerLevel level, ReinforcedBlockData lampData,
                                              ReinforcedBlockData beaconData) {
        MinecraftServer server = level.getServer();
        TeamSavedData teams = TeamSavedData.get(server);

        // One player must pass both checks. Owning the lamp while another player owns the beacon
        // is not enough. With nobody online this returns false, and the chunk is released.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (TeamHandler.isMemberOrOwner(lampData, player.getUUID(), teams)
                    && TeamHandler.isMemberOrOwner(beaconData, player.getUUID(), teams)) {
                return true;
            }
        }
        return false;
    }

    private static void forceChunk(ServerLevel level, BlockPos lampPos) {
        // ChunkPos shifts block coordinates right by 4, so x = 35 gives chunk 2 and x = -1 gives
        // chunk -1.
        level.getChunkSource().updateChunkForced(new ChunkPos(lampPos), true);
    }

    private static void unforceChunk(ServerLevel level, BlockPos lampPos) {
        level.getChunkSource().updateChunkForced(new ChunkPos(lampPos), false);
    }

    /**
     * Indicator particles sent server-side to every nearby client, so players can
     * visually confirm that a force-loaded lamp is currently active (a handful of
     * particles per tick interval per active lamp).
     */
    private static void spawnIndicatorParticles(ServerLevel level, BlockPos lampPos) {
        // Centred on the block column. y + 1.6 is just above the middle of the beacon, which sits
        // one block over the lamp.
        double x = lampPos.getX() + 0.5;
        double y = lampPos.getY() + 1.6;
        double z = lampPos.getZ() + 0.5;
        // The values after the position are particle count, spread on x, y and z, then speed.
        level.sendParticles(ParticleTypes.END_ROD, x, y, z, 6, 0.4, 0.5, 0.4, 0.0);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y + 0.5, z, 4, 0.3, 0.3, 0.3, 0.0);
    }
}
