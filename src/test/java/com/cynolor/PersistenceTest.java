/*
 * Checks that data the mod keeps is saved and loaded again across restart, which saves the world
 * and starts a new server on it. The first test builds a public reinforcement, a nation with a
 * co-leader and a pending invitation, a lodestone territory and a tracked lamp, then reads each
 * one back. The second test checks that durability lost to a break and to an explosion is saved.
 */
package com.cynolor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynolor.data.ForceLoadSavedData;
import com.cynolor.data.ReinforcementType;
import com.cynolor.data.Team;
import com.cynolor.data.TerritorySavedData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.junit.jupiter.api.Test;

class PersistenceTest extends ModTest {

    @Test
    void reinforcementsNationsTerritoriesAndLampsSurviveARestart() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        nation(alice, "Alpha", carol);
        cmd(alice, "/nation promote Carol");
        cmd(alice, "/nation add Bob");
        BlockPos stone = reinforced(alice, 0, 64, 0, Items.GOLD_INGOT);
        // A stick on a reinforced block makes it publicly accessible, which is read back after the
        // restart.
        use(alice, stone, Items.STICK, 1);
        BlockPos lodestone = set(8, 64, 8, Blocks.LODESTONE);
        use(alice, lodestone, Items.NETHERITE_INGOT, 2);
        BlockPos lamp = lamp(alice, new BlockPos(40, 64, 40), true);

        restart();

        assertEquals(ReinforcementType.GOLD, data(stone).getType());
        assertEquals(alice.getUUID(), data(stone).getOwner());
        assertTrue(data(stone).isPublicAccessible());
        Team alpha = teams().getTeamByName("Alpha");
        assertEquals(alice.getUUID(), alpha.getLeader());
        assertTrue(alpha.isCoLeader(carol.getUUID()));
        // The pending invitation for Bob, who never joined, survives too.
        assertTrue(teams().hasInvite(bob.getUUID(), alpha.getId()));
        // The only territory is anchored at the lodestone.
        assertEquals(lodestone, TerritorySavedData.get(level).getAll().get(0).getAnchor());
        assertTrue(ForceLoadSavedData.get(level).contains(lamp));
    }

    @Test
    void durabilityWornByBreaksAndExplosionsIsSaved() {
        ServerPlayer alice = join("Alice");
        BlockPos stone = reinforced(alice, 0, 64, 0, Items.GOLD_INGOT);
        restart();
        ServerPlayer bob = join("Bob");
        breaks(bob, stone);
        restart();
        // Gold starts at 20; Bob's break costs one, leaving 19 after the restart.
        assertEquals(19, data(stone).getDurability());

        // Radius 3 at the default multiplier of 1 wears 3 more: 19 - 3 = 16.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(3), new ArrayList<>(List.of(stone))));
        restart();
        assertEquals(16, data(stone).getDurability());
    }
}
