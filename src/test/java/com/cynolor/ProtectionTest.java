/*
 * Exercises the handlers that guard reinforced blocks against break events from outsiders, owners,
 * nation members and allies. It also covers right-click use, including both halves of a double
 * chest, explosion blast lists, piston pre-events and Create contraption checks. The use helper
 * returns true when the event was cancelled, and breaks returns true when the block broke. Config
 * changes made here are reset after each test by the base class.
 */
package com.cynolor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynolor.config.ReinforcementConfig;
import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.api.contraption.BlockMovementChecks.CheckResult;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

import org.junit.jupiter.api.Test;

class ProtectionTest extends ModTest {

    @Test
    void outsidersWearDurabilityDownAndBreakThroughAtZero() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        BlockPos pos = reinforced(alice, 0, 64, 0, Items.IRON_INGOT);
        // Iron starts at 5; four outsider breaks are refused and wear it down to 1.
        for (int i = 0; i < 4; i++) {
            assertFalse(breaks(bob, pos));
        }
        assertEquals("Reinforced by Iron (1/5 breaks remaining).", last(bob));
        // The fifth break goes through and the reinforcement record is removed.
        assertTrue(breaks(bob, pos));
        assertEquals("You broke through the reinforced block.", last(bob));
        assertNull(data(pos));
    }

    @Test
    void bedrockNeverBreaksButCreativeBreakingRemovesAnyReinforcement() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        // Bedrock holds 3000 and an outsider's break is refused without wearing it down.
        BlockPos pos = reinforced(alice, 0, 64, 0, Items.BEDROCK);
        assertFalse(breaks(bob, pos));
        assertEquals("This block is reinforced with Bedrock and cannot be broken.", last(bob));
        assertEquals(3000, data(pos).getDurability());
        // A creative-mode break removes even a bedrock reinforcement.
        bob.getAbilities().instabuild = true;
        assertTrue(breaks(bob, pos));
        assertNull(data(pos));
    }

    @Test
    void ownerMembersAndAlliesPerConfigOrAllyAccessBreakNormally() {
        ServerPlayer alice = join("Alice");
        ServerPlayer carol = join("Carol");
        ServerPlayer bob = join("Bob");
        nation(alice, "Alpha", carol);
        nation(bob, "Beta");
        cmd(alice, "/nation ally Bob");
        // An ally offer from one side only counts for nothing, so each side is still blocked from
        // the other's blocks.
        assertFalse(breaks(alice, reinforced(bob, 4, 64, 0, Items.IRON_INGOT)));
        assertFalse(breaks(bob, reinforced(alice, 5, 64, 0, Items.IRON_INGOT)));
        cmd(bob, "/nation ally Alice");
        // Owner, fellow member and, once the alliance is mutual, the ally all break normally.
        assertTrue(breaks(alice, reinforced(alice, 0, 64, 0, Items.IRON_INGOT)));
        assertTrue(breaks(carol, reinforced(alice, 1, 64, 0, Items.IRON_INGOT)));
        assertTrue(breaks(bob, reinforced(alice, 2, 64, 0, Items.IRON_INGOT)));

        ReinforcementConfig.ALLIES_SHARE_REINFORCEMENTS.set(false);
        BlockPos pos = reinforced(alice, 3, 64, 0, Items.IRON_INGOT);
        // With ally sharing off, Bob counts as an outsider, and his break wears iron from 5 to 4.
        assertFalse(breaks(bob, pos));
        assertEquals(4, data(pos).getDurability());
        // Amethyst grants allies access to this block alone, but only while alliances are enabled:
        // refused with them off, allowed once they are on again.
        use(alice, pos, Items.AMETHYST_SHARD, 1);
        ReinforcementConfig.ALLOW_ALLIANCES.set(false);
        assertFalse(breaks(bob, pos));
        ReinforcementConfig.ALLOW_ALLIANCES.set(true);
        assertTrue(breaks(bob, pos));
        assertNull(data(pos));
    }

    @Test
    void outsidersCannotUseBlocksOrOpenOrBreakEitherHalfOfAChest() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        BlockPos door = reinforced(alice, 0, 64, 0, Items.IRON_INGOT);
        // The apple is only the held item; the outsider's use is cancelled while the owner's is
        // not.
        assertTrue(use(bob, door, Items.byName("apple"), 1));
        assertEquals("This block is reinforced and protected - you cannot use it.", last(bob));
        assertFalse(use(alice, door, Items.byName("apple"), 1));

        BlockPos left = set(new BlockPos(2, 64, 0), Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT));
        BlockPos right = set(new BlockPos(3, 64, 0), Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.RIGHT));
        // Only the left half is reinforced, yet the checks below show the right half protected
        // too.
        use(alice, left, Items.IRON_INGOT, 5);
        assertTrue(use(bob, left, Items.byName("apple"), 1));
        assertTrue(use(bob, right, Items.byName("apple"), 1));
        assertEquals("This chest is protected - you cannot open it.", last(bob));
        assertFalse(breaks(bob, right));
        assertEquals("This chest is protected - you cannot break it.", last(bob));

        bob.getAbilities().instabuild = true;
        // Creative mode lets Bob use the door but still not the chest.
        assertFalse(use(bob, door, Items.byName("apple"), 1));
        assertTrue(use(bob, right, Items.byName("apple"), 1));
    }

    @Test
    void publicAccessOpensToAllAndChestsFollowTheirOwnAllyShare() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer eve = join("Eve");
        nation(alice, "Alpha");
        nation(bob, "Beta");
        cmd(alice, "/nation ally Bob");
        cmd(bob, "/nation ally Alice");
        BlockPos chest = set(0, 64, 0, Blocks.CHEST);
        use(alice, chest, Items.IRON_INGOT, 5);
        // An ally opens the chest under the default chest sharing, while outsider Eve is refused.
        assertFalse(use(bob, chest, Items.byName("apple"), 1));
        assertTrue(use(eve, chest, Items.byName("apple"), 1));

        ReinforcementConfig.ALLIES_SHARE_CHESTS.set(false);
        // With chest sharing off, the ally is refused.
        assertTrue(use(bob, chest, Items.byName("apple"), 1));
        // Amethyst gives allies access to this chest again.
        use(alice, chest, Items.AMETHYST_SHARD, 1);
        assertFalse(use(bob, chest, Items.byName("apple"), 1));
        // The stick opens the chest to everyone, Eve included.
        use(alice, chest, Items.STICK, 1);
        assertFalse(use(eve, chest, Items.byName("apple"), 1));
    }

    @Test
    void explosionsWearByRadiusTimesMultiplierAndSpareBlastResistantBlocks() {
        ServerPlayer alice = join("Alice");
        BlockPos iron = reinforced(alice, 0, 64, 0, Items.IRON_INGOT);
        BlockPos gold = reinforced(alice, 1, 64, 0, Items.GOLD_INGOT);
        BlockPos bedrock = reinforced(alice, 2, 64, 0, Items.BEDROCK);
        BlockPos resistant = reinforced(alice, 3, 64, 0, Items.NETHERITE_INGOT);
        BlockPos plain = set(4, 64, 0, Blocks.byName("stone"));

        // Handlers remove spared blocks from the blast list, leaving only the plain stone. Radius
        // 4 times multiplier 1 is 4 wear: iron 5 to 1, gold 20 to 16, and the netherite block
        // stays at 500.
        assertEquals(List.of(plain), explode(4, iron, gold, bedrock, resistant, plain));
        assertEquals(1, data(iron).getDurability());
        assertEquals(16, data(gold).getDurability());
        assertEquals(500, data(resistant).getDurability());

        ReinforcementConfig.EXPLOSION_DAMAGE_MULTIPLIER.set(0.5);
        // Radius 3 times 0.5 is 1.5: iron at 1 is destroyed and stays in the list, gold drops from
        // 16 to 14, and bedrock keeps its record.
        assertEquals(List.of(iron), explode(3, iron, gold, bedrock));
        assertNull(data(iron));
        assertEquals(14, data(gold).getDurability());
        assertNotNull(data(bedrock));
    }

    /**
     * The list must be mutable, since handlers remove the positions they spare.
     */
    private List<BlockPos> explode(float radius, BlockPos... positions) {
        List<BlockPos> affected = new ArrayList<>(List.of(positions));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(radius), affected));
        return affected;
    }

    @Test
    void pistonsCannotPushOrDestroyReinforcedBlocks() {
        ServerPlayer alice = join("Alice");
        set(1, 64, 0, Blocks.byName("stone"));
        reinforced(alice, 2, 64, 0, Items.IRON_INGOT);
        // The piston at x 0 would push the plain stone at x 1 into the reinforced stone at x 2, so
        // the push is cancelled.
        assertTrue(Main.post(new PistonEvent.Pre(level, new BlockPos(0, 64, 0), Direction.EAST)));
        use(alice, set(1, 64, 5, Blocks.TORCH), Items.IRON_INGOT, 1);
        // A reinforced torch right in front of the piston also cancels the push.
        assertTrue(Main.post(new PistonEvent.Pre(level, new BlockPos(0, 64, 5), Direction.EAST)));
        set(1, 64, 9, Blocks.byName("stone"));
        // With only plain stone in the way, the push goes ahead.
        assertFalse(Main.post(new PistonEvent.Pre(level, new BlockPos(0, 64, 9), Direction.EAST)));
    }

    @Test
    void createContraptionsCannotMoveOrAttachReinforcedBlocks() {
        ServerPlayer alice = join("Alice");
        BlockPos pos = reinforced(alice, 0, 64, 0, Items.IRON_INGOT);
        BlockPos plain = set(1, 64, 0, Blocks.byName("stone"));
        // Create may neither move a reinforced block nor attach to it, while a plain block passes
        // both checks.
        assertEquals(CheckResult.FAIL, BlockMovementChecks.checkMovementAllowed(level.getBlockState(pos), level, pos));
        assertEquals(CheckResult.FAIL, BlockMovementChecks.checkAttached(level.getBlockState(pos), level, pos, Direction.UP));
        assertEquals(CheckResult.PASS, BlockMovementChecks.checkMovementAllowed(level.getBlockState(plain), level, plain));
        assertEquals(CheckResult.PASS, BlockMovementChecks.checkAttached(level.getBlockState(plain), level, plain, Direction.UP));
    }
}
