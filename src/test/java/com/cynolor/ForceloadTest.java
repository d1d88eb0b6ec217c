/*
 * Checks that a lit lamp, reinforced under a reinforced beacon, has its chunk force-loaded and
 * recorded in ForceLoadSavedData, and that the chunk is released when the lamp goes dark, the
 * beacon goes, the owner leaves or the feature is turned off. Each test builds its lamps with the
 * inherited lamp helper and advances the world with tick. It then reads the forced set through
 * forced, which looks up the chunk that holds a position.
 */
package com.cynolor;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynolor.config.ReinforcementConfig;
import com.cynolor.data.ForceLoadSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;

import org.junit.jupiter.api.Test;

class ForceloadTest extends ModTest {

    /**
     * Compares chunks, not blocks. Tests put lamps at x 0 and 32 (chunk x 0 and 2), so one lamp's
     * forced chunk never hides another's.
     */
    private boolean forced(BlockPos pos) {
        return level.getChunkSource().getForcedChunks().contains(new ChunkPos(pos));
    }

    /**
     * A single tick is enough for a new lamp to register, while tests wait 20 ticks after a change
     * so the tracking can notice it.
     */
    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }

    @Test
    void litReinforcedLampUnderBeaconForceLoadsUntilItGoesDark() {
        ServerPlayer alice = join("Alice");
        BlockPos lamp = lamp(alice, new BlockPos(40, 64, 0), true);
        tick(1);
        assertTrue(forced(lamp));
        // A tracked lamp also gives off particles, seen here as a non-empty list of sent
        // particles.
        assertFalse(level.getSentParticles().isEmpty());
        set(lamp, Blocks.REDSTONE_LAMP.defaultBlockState());
        // The default lamp state has LIT false, so after the wait both the forced chunk and the
        // saved record must be gone.
        tick(20);
        assertFalse(forced(lamp));
        assertFalse(ForceLoadSavedData.get(level).contains(lamp));
    }

    @Test
    void releasedWhenBeaconBreaksPlayerLeavesOrFeatureIsDisabled() {
        ServerPlayer alice = join("Alice");
        BlockPos first = lamp(alice, new BlockPos(0, 64, 0), true);
        BlockPos second = lamp(alice, new BlockPos(32, 64, 0), true);
        tick(1);
        set(first.above(), Blocks.AIR.defaultBlockState());
        // Only the lamp whose beacon was removed is released; the other lamp, in another chunk,
        // stays forced.
        tick(20);
        assertFalse(forced(first));
        assertTrue(forced(second));

        // With the owner gone, the lamp is released even though lamp and beacon are untouched.
        server.getPlayerList().remove(alice);
        tick(20);
        assertFalse(forced(second));

        // Rejoining alone does not bring the lamp back; setting the block to its own state causes
        // the block update that registers it again.
        server.getPlayerList().placeNewPlayer(alice);
        set(second, level.getBlockState(second));
        tick(20);
        assertTrue(forced(second));
        // Turning the feature off clears the forced chunk and also empties every saved lamp entry.
        ReinforcementConfig.FORCELOAD_ENABLED.set(false);
        tick(20);
        assertFalse(forced(second));
        assertTrue(ForceLoadSavedData.get(level).getLamps().isEmpty());
    }

    @Test
    void aLampThatGoesDarkBeforeAnotherDoesNotBreakTheTick() {
        ServerPlayer alice = join("Alice");
        BlockPos first = lamp(alice, new BlockPos(0, 64, 0), true);
        BlockPos second = lamp(alice, new BlockPos(32, 64, 0), true);
        tick(1);
        set(first, Blocks.REDSTONE_LAMP.defaultBlockState());
        // One lamp dropping out while another is still tracked must not make the tick throw.
        assertDoesNotThrow(() -> tick(20));
        assertFalse(forced(first));
        assertTrue(forced(second));
    }

    @Test
    void unlitOrUnreinforcedSetupsAreNotTracked() {
        ServerPlayer alice = join("Alice");
        // Reinforced and under a beacon, but unlit, so the lamp is not forced.
        BlockPos unlit = lamp(alice, new BlockPos(0, 64, 0), false);
        // Lit and under a beacon, but neither block is reinforced, so nothing is tracked.
        BlockPos bare = set(new BlockPos(8, 64, 0), Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, true));
        set(8, 65, 0, Blocks.BEACON);
        tick(1);
        assertFalse(forced(unlit));
        assertFalse(ForceLoadSavedData.get(level).contains(bare));
    }
}
