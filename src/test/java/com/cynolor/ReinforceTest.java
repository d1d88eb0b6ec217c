/*
 * Drives block reinforcement through item use in a test level: an ingot reinforces a block, a
 * chest needs five ingots, a stick or amethyst shard toggles public or ally access, and netherite
 * adds blast resistance. Each test joins players, places blocks and uses an item stack on a
 * position. It then checks the stack count, the reinforcement record read back for that position
 * and the last message the player got. Only the owner or a member of the owner's nation may toggle
 * access, and Carol is put in Alice's nation Alpha to show the member case.
 */
package com.cynolor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynolor.data.ReinforcedBlockData;
import com.cynolor.data.ReinforcementType;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ReinforceTest extends ModTest {

    @Test
    void ingotsReinforceAndChestsCostAndLastMore() {
        ServerPlayer alice = join("Alice");
        BlockPos stone = set(0, 64, 0, Blocks.byName("stone"));
        ItemStack iron = new ItemStack(Items.IRON_INGOT, 3);
        assertTrue(use(alice, stone, iron));
        // One ingot is taken per reinforcement, so the stack of 3 drops to 2.
        assertEquals(2, iron.getCount());
        assertEquals(ReinforcementType.IRON, data(stone).getType());
        assertEquals(alice.getUUID(), data(stone).getOwner());
        assertEquals(5, data(stone).getDurability());

        // A repeat use still returns true but only refuses, taking nothing.
        assertTrue(use(alice, stone, iron));
        assertEquals("This block is already reinforced.", last(alice));
        assertEquals(2, iron.getCount());

        BlockPos chest = set(2, 64, 0, Blocks.CHEST);
        ItemStack gold = new ItemStack(Items.GOLD_INGOT, 4);
        // A chest costs five times one ingot: 4 gold falls one short, so nothing is taken and no
        // record exists.
        use(alice, chest, gold);
        assertEquals("You need 5 Gold (x5 for chests) to reinforce this block.", last(alice));
        assertNull(data(chest));
        gold = new ItemStack(Items.GOLD_INGOT, 5);
        // Exactly 5 gold meets the cost; all five are taken, leaving 0.
        use(alice, chest, gold);
        assertEquals(100, data(chest).getMaxDurability());
        assertEquals(0, gold.getCount());

        // With instabuild set, using the single diamond leaves the stack at 1.
        alice.getAbilities().instabuild = true;
        ItemStack diamond = new ItemStack(Items.DIAMOND, 1);
        use(alice, set(4, 64, 0, Blocks.byName("stone")), diamond);
        assertEquals(1, diamond.getCount());
    }

    @Test
    void stickTogglesPublicAccessForOwnerOrMembersOnly() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        nation(alice, "Alpha", carol);
        BlockPos pos = reinforced(alice, 0, 64, 0, Items.IRON_INGOT);
        // Bob is neither owner nor in Alpha, so he only gets the refusal and public access stays
        // off.
        use(bob, pos, Items.STICK, 1);
        assertEquals("Only the owner or a member of the owning nation can change reinforcement access.", last(bob));
        assertFalse(data(pos).isPublicAccessible());
        // Carol, as a member of Alpha, may turn it on; Alice's next use turns it off again.
        use(carol, pos, Items.STICK, 1);
        assertEquals("Reinforcement is now accessible to everyone.", last(carol));
        assertTrue(data(pos).isPublicAccessible());
        use(alice, pos, Items.STICK, 1);
        assertFalse(data(pos).isPublicAccessible());
        use(alice, set(2, 64, 0, Blocks.byName("stone")), Items.STICK, 1);
        assertEquals("This block is not reinforced - reinforce it first with an ingot.", last(alice));
    }

    @Test
    void amethystShardTogglesAllyAccessForOwnerOrMembersOnly() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        BlockPos pos = reinforced(alice, 0, 64, 0, Items.IRON_INGOT);
        use(bob, pos, Items.AMETHYST_SHARD, 1);
        assertFalse(data(pos).isAllyAccessible());
        // Each use by the owner flips the flag: on, then off.
        use(alice, pos, Items.AMETHYST_SHARD, 1);
        assertEquals("Reinforcement is now accessible to allies.", last(alice));
        assertTrue(data(pos).isAllyAccessible());
        use(alice, pos, Items.AMETHYST_SHARD, 1);
        assertEquals("Reinforcement is now no longer accessible to allies.", last(alice));
    }

    @Test
    void netheriteMakesBlocksBlastResistantAtTheConfiguredCost() {
        ServerPlayer alice = join("Alice");
        BlockPos iron = reinforced(alice, 0, 64, 0, Items.IRON_INGOT);
        ItemStack netherite = new ItemStack(Items.NETHERITE_INGOT, 4);
        // Four netherite on an iron-reinforced block add blast resistance, keep the IRON type and
        // take 2, leaving 2.
        use(alice, iron, netherite);
        ReinforcedBlockData upgraded = data(iron);
        assertTrue(upgraded.isBlastResistant());
        assertEquals(ReinforcementType.IRON, upgraded.getType());
        assertEquals(2, netherite.getCount());
        use(alice, iron, netherite);
        assertEquals("This block is already blast resistant.", last(alice));
        assertEquals(2, netherite.getCount());

        BlockPos fresh = set(2, 64, 0, Blocks.byName("stone"));
        // The 2 left meet the blast cost, so the unreinforced block gets a NETHERITE reinforcement
        // of 500 durability that is also blast resistant.
        use(alice, fresh, netherite);
        assertEquals(ReinforcementType.NETHERITE, data(fresh).getType());
        assertEquals(500, data(fresh).getDurability());
        assertTrue(data(fresh).isBlastResistant());

        // Below the blast cost a netherite ingot is a plain Netherite reinforcement.
        BlockPos plain = set(4, 64, 0, Blocks.byName("stone"));
        use(alice, plain, Items.NETHERITE_INGOT, 1);
        assertEquals(ReinforcementType.NETHERITE, data(plain).getType());
        assertFalse(data(plain).isBlastResistant());
    }
}
