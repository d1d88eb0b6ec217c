/*
 * Cancels a server-side piston move whenever any block it would push or destroy has a
 * reinforcement entry, so pistons can neither shift nor break reinforced blocks.
 */
package com.cynolor.handler;

import com.cynolor.data.ReinforcementSavedData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

public class PistonHandler {

    @SubscribeEvent
    public static void onPistonPre(PistonEvent.Pre event) {
        LevelAccessor levelAccessor = event.getLevel();
        if (levelAccessor.isClientSide()) return;
        if (!(levelAccessor instanceof ServerLevel level)) return;

        PistonStructureResolver structureHelper = event.getStructureHelper();
        // resolve() fills the push and destroy lists; if it fails, the piston cannot move anyway,
        // so there is nothing to guard.
        if (structureHelper == null || !structureHelper.resolve()) return;

        ReinforcementSavedData data = ReinforcementSavedData.get(level);

        if (containsReinforced(data, structureHelper.getToPush())
                || containsReinforced(data, structureHelper.getToDestroy())) {
            event.setCanceled(true);
        }
    }

    /**
     * Stops at the first position with an entry; an empty list gives false.
     */
    private static boolean containsReinforced(ReinforcementSavedData data, List<BlockPos> positions) {
        for (BlockPos pos : positions) {
            if (data.get(pos) != null) return true;
        }
        return false;
    }
}
