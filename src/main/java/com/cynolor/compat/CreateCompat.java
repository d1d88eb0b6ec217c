package com.cynolor.compat;

import javax.annotation.Nullable;

import com.cynolor.data.ReinforcementSavedData;
import com.simibubi.create.api.contraption.BlockMovementChecks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Create compatibility: reinforced blocks cannot be moved by Create contraptions. This class
 * references Create API types directly and is only ever loaded when the Create mod is present.
 */
public final class CreateCompat {

    private CreateCompat() {}

    public static void register() {
        // Reinforced positions fail both checks: the first stops the block itself from being
        // moved, and the second stops it from being treated as attached to a moving neighbour.
        BlockMovementChecks.registerMovementAllowedCheck((state, level, pos) ->
                isReinforced(level, pos) ? BlockMovementChecks.CheckResult.FAIL : BlockMovementChecks.CheckResult.PASS);
        BlockMovementChecks.registerAttachedCheck((state, level, pos, direction) ->
                isReinforced(level, pos) ? BlockMovementChecks.CheckResult.FAIL : BlockMovementChecks.CheckResult.PASS);
    }

    private static boolean isReinforced(@Nullable Level level, BlockPos pos) {
        // Returns false for the client or any non-server level, because ReinforcementSavedData.get
        // throws outside a ServerLevel.
        if (level == null || level.isClientSide || !(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        return ReinforcementSavedData.get(serverLevel).get(pos) != null;
    }
}
