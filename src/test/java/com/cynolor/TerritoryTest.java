/*
 * Tests nation territory claims made by using netherite ingots on a lodestone: claiming, renewing,
 * the cases that refuse a claim, and how an active claim limits other players' placing and
 * breaking. Claims are read back from TerritorySavedData for the test level, and refresh moves a
 * claim's expiry to set up renewal and expiry. Some tests switch ReinforcementConfig values
 * themselves: whether claims are enabled, whether breaking is protected and whether creative
 * players bypass protection.
 */
package com.cynolor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynolor.config.ReinforcementConfig;
import com.cynolor.data.Territory;
import com.cynolor.data.TerritorySavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class TerritoryTest extends ModTest {

    private static final String PLACE_DENIED = "This territory is protected by nation 'Alpha' - you cannot place blocks here.";

    @Test
    void netheriteOnALodestoneClaimsAndRenewsForTheNation() {
        ServerPlayer alice = join("Alice");
        nation(alice, "Alpha");
        BlockPos lodestone = set(8, 64, 8, Blocks.LODESTONE);
        // The claim takes 2 of the 4 ingots; the renewal below takes the other 2.
        ItemStack netherite = new ItemStack(Items.NETHERITE_INGOT, 4);
        assertTrue(use(alice, lodestone, netherite));
        assertTrue(last(alice).startsWith("Territory claimed by nation 'Alpha'. Blocks in the surrounding 3x3 chunk area"));
        assertEquals(2, netherite.getCount());
        Territory claim = TerritorySavedData.get(level).getAll().get(0);
        long expiry = claim.getExpiresAt();
        assertTrue(expiry > System.currentTimeMillis());

        // Expiry is moved one second back, so renewing must push it to at least its first value
        // without adding a second territory.
        claim.refresh(expiry - 1000);
        use(alice, lodestone, netherite);
        assertEquals("Territory renewed. Protection is extended by another 14 days.", last(alice));
        assertEquals(1, TerritorySavedData.get(level).getAll().size());
        assertTrue(claim.getExpiresAt() >= expiry);
        assertEquals(0, netherite.getCount());

        // Even with five iron ingots a lodestone gets no reinforcement record.
        use(alice, lodestone, Items.IRON_INGOT, 5);
        assertEquals("Lodestone blocks cannot be reinforced.", last(alice));
        assertNull(data(lodestone));
    }

    @Test
    void claimsAreRefusedWithoutANationOnOverlapAndWhenDisabled() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        nation(alice, "Alpha");
        BlockPos lodestone = set(8, 64, 8, Blocks.LODESTONE);
        // Alice's lodestone at x = 8, z = 8 is in chunk (0, 0); its 3x3 area is chunks -1 to 1 on
        // each axis, blocks -16 to 31.
        use(alice, lodestone, Items.NETHERITE_INGOT, 2);

        ItemStack netherite = new ItemStack(Items.NETHERITE_INGOT, 2);
        // Bob has no nation yet, so the claim is refused and both ingots stay.
        use(bob, set(100, 64, 100, Blocks.LODESTONE), netherite);
        assertEquals("You need to be in a nation to claim territory.", last(bob));
        assertEquals(2, netherite.getCount());

        nation(bob, "Beta");
        use(bob, lodestone, netherite);
        assertEquals("Another nation currently protects this lodestone's territory.", last(bob));
        // x = 40 is chunk 2, whose area of chunks 1 to 3 meets Alice's chunk 1, so it is refused.
        use(bob, set(40, 64, 8, Blocks.LODESTONE), netherite);
        assertEquals("This area is already claimed by another nation.", last(bob));
        // Anchors three chunks apart overlap for radius 1 no more.
        use(bob, set(56, 64, 8, Blocks.LODESTONE), netherite);
        // x = 56 is chunk 3: its area, chunks 2 to 4, misses Alice's -1 to 1, so Bob's claim joins
        // Alice's.
        assertEquals(2, TerritorySavedData.get(level).getAll().size());

        // With claims off, a lodestone gets the reinforcement refusal instead and no third
        // territory appears.
        ReinforcementConfig.TERRITORY_ENABLED.set(false);
        use(alice, set(200, 64, 200, Blocks.LODESTONE), Items.NETHERITE_INGOT, 2);
        assertEquals("Lodestone blocks cannot be reinforced.", last(alice));
        assertEquals(2, TerritorySavedData.get(level).getAll().size());
    }

    @Test
    void outsidersCannotPlaceSingleOrMultiBlocksInsideAnActiveClaim() {
        ServerPlayer alice = join("Alice");
        ServerPlayer carol = join("Carol");
        ServerPlayer bob = join("Bob");
        nation(alice, "Alpha", carol);
        use(alice, set(8, 64, 8, Blocks.LODESTONE), Items.NETHERITE_INGOT, 2);

        // (20, 64, 20) is in chunk (1, 1), inside Alice's area.
        assertFalse(places(bob, new BlockPos(20, 64, 20)));
        assertEquals(PLACE_DENIED, last(bob));
        // A multi-place is refused when any of its blocks lies inside, with one message.
        int messages = bob.getMessages().size();
        assertFalse(places(bob, new BlockPos(48, 64, 48), new BlockPos(20, 64, 20), new BlockPos(21, 64, 20)));
        assertEquals(messages + 1, bob.getMessages().size());
        // Carol, in Alpha, may place inside; Bob may place at (48, 64, 48), chunk (3, 3), outside
        // the area.
        assertTrue(places(carol, new BlockPos(20, 64, 20)));
        assertTrue(places(bob, new BlockPos(48, 64, 48)));
    }

    @Test
    void breakProtectionCreativeBypassAndExpiryFollowTheConfig() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        nation(alice, "Alpha");
        use(alice, set(8, 64, 8, Blocks.LODESTONE), Items.NETHERITE_INGOT, 2);

        // Until TERRITORY_PROTECT_BREAKING is set here, Bob may break inside the claim.
        assertTrue(breaks(bob, set(1, 64, 1, Blocks.byName("stone"))));
        ReinforcementConfig.TERRITORY_PROTECT_BREAKING.set(true);
        assertFalse(breaks(bob, set(1, 64, 1, Blocks.byName("stone"))));
        assertEquals("This territory is protected by nation 'Alpha' - you cannot break blocks here.", last(bob));

        // Bob in creative places inside the claim until TERRITORY_CREATIVE_BYPASS is turned off.
        bob.getAbilities().instabuild = true;
        assertTrue(places(bob, new BlockPos(2, 64, 2)));
        ReinforcementConfig.TERRITORY_CREATIVE_BYPASS.set(false);
        assertFalse(places(bob, new BlockPos(2, 64, 2)));

        // An expiry one millisecond in the past ends the claim: Bob's placement then passes and
        // the territory is gone from the saved data.
        TerritorySavedData.get(level).getAll().get(0).refresh(System.currentTimeMillis() - 1);
        assertTrue(places(bob, new BlockPos(2, 64, 2)));
        assertTrue(TerritorySavedData.get(level).getAll().isEmpty());
    }
}
