/*
 * Confirms that loading the mod wires up each part and that the server config file round-trips.
 * The first test touches each registration once: the server config spec, reinforcing by
 * right-click, the Create movement check, the piston event, the nation command, lodestone
 * territory and force-loading. The second reads the generated TOML, checks that every value is
 * written with its default, then edits the file, restarts and sees the edits applied.
 */
package com.cynolor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynolor.config.ReinforcementConfig;
import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.api.contraption.BlockMovementChecks.CheckResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.level.PistonEvent;

import org.junit.jupiter.api.Test;

class LoadTest extends ModTest {

    @Test
    void loaderRegistersConfigCreateCompatAndAllFiveHandlers() {
        // The active container must hold this exact spec object, hence assertSame rather than
        // equality.
        assertSame(ReinforcementConfig.SPEC, ModLoadingContext.get().getActiveContainer().getConfig(ModConfig.Type.SERVER));
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        BlockPos stone = reinforced(alice, 0, 64, 0, Items.IRON_INGOT);
        // Iron on stone gives 5 breaks with default settings.
        assertEquals(5, data(stone).getDurability());
        assertEquals(CheckResult.FAIL, BlockMovementChecks.checkMovementAllowed(level.getBlockState(stone), level, stone));
        // Main.post returns true when the event was cancelled; a piston at x -1 pushing east would
        // move the reinforced stone at x 0.
        assertTrue(Main.post(new PistonEvent.Pre(level, new BlockPos(-1, 64, 0), Direction.EAST)));
        assertEquals("Nation 'Alpha' created. You are the leader.", cmd(alice, "/nation create Alpha"));
        // Two netherite ingots on a lodestone claim territory, so Bob, who is not in Alice's
        // nation, may not place a block at (1, 64, 1).
        use(alice, set(0, 64, 8, Blocks.LODESTONE), Items.NETHERITE_INGOT, 2);
        assertFalse(places(bob, new BlockPos(1, 64, 1)));
        // At y 70 the lamp stays clear of the other blocks; one tick after its block update, chunk
        // (0, 0) must be forced.
        BlockPos lamp = lamp(alice, new BlockPos(0, 70, 0), true);
        level.tick();
        assertTrue(level.getChunkSource().getForcedChunks().contains(new ChunkPos(lamp)));
    }

    @Test
    void serverConfigFileHoldsEveryValueAndItsEditsTakeEffect() throws IOException {
        Path file = world.resolve("serverconfig/reinforced-server.toml");
        String toml = Files.readString(file);
        // Pins the spec at 17 values; the loop then requires each one to appear in the file as
        // "path = default".
        assertEquals(17, ReinforcementConfig.SPEC.getValues().size());
        for (ModConfigSpec.ConfigValue<?> value : ReinforcementConfig.SPEC.getValues()) {
            assertTrue(toml.contains(value.getPath() + " = " + value.getDefault()), value.getPath());
        }
        // The description and range lines are written directly above the value line.
        assertTrue(toml.contains("# Material cost and durability multiplier used when reinforcing chests.\n# Range: 1 ~ 100\nchestMultiplier = 5"));

        // An edited value takes effect; one outside its range falls back to the default.
        Files.writeString(file, toml.replace("chestMultiplier = 5", "chestMultiplier = 2")
                .replace("maxTeamNameLength = 24", "maxTeamNameLength = 99"));
        // The restart saves the world and starts a server that reads the edited file.
        restart();
        ServerPlayer alice = join("Alice");
        ItemStack iron = new ItemStack(Items.IRON_INGOT, 3);
        use(alice, set(0, 64, 0, Blocks.CHEST), iron);
        // Iron gives 5 breaks, times the edited chest multiplier of 2, for 10 breaks.
        assertEquals("Block reinforced with Iron (10 breaks required to destroy).", last(alice));
        // Two of the three ingots are used, leaving one.
        assertEquals(1, iron.getCount());
        // A 25-letter name is still refused, so the limit stayed at 24 and did not become 99.
        assertEquals("Nation name is too long (max 24 characters).", cmd(alice, "/nation create " + "N".repeat(25)));
    }
}
