// Plain stand-in for the Create addon's contraption API, written for this project.
package com.simibubi.create.api.contraption;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps the registered checks; a query runs them in order and the first non-PASS answer wins. */
public class BlockMovementChecks {

    private static final List<MovementAllowedCheck> MOVEMENT_ALLOWED = new ArrayList<>();
    private static final List<AttachedCheck> ATTACHED = new ArrayList<>();

    public static void registerMovementAllowedCheck(MovementAllowedCheck check) {
        MOVEMENT_ALLOWED.add(check);
    }

    public static void registerAttachedCheck(AttachedCheck check) {
        ATTACHED.add(check);
    }

    /**
     * Gives PASS when no check answers; Create's own query falls back to built-in rules and
     * returns a boolean.
     */
    public static CheckResult checkMovementAllowed(BlockState state, Level level, BlockPos pos) {
        for (MovementAllowedCheck check : MOVEMENT_ALLOWED) {
            CheckResult result = check.isMovementAllowed(state, level, pos);
            if (result != CheckResult.PASS) return result;
        }
        return CheckResult.PASS;
    }

    /**
     * Likewise gives PASS, with no built-in fallback, when no attached check answers.
     */
    public static CheckResult checkAttached(BlockState state, Level level, BlockPos pos, Direction direction) {
        for (AttachedCheck check : ATTACHED) {
            CheckResult result = check.isBlockAttachedTowards(state, level, pos, direction);
            if (result != CheckResult.PASS) return result;
        }
        return CheckResult.PASS;
    }

    public enum CheckResult {
        SUCCESS, FAIL, PASS
    }

    @FunctionalInterface
    public interface MovementAllowedCheck {
        CheckResult isMovementAllowed(BlockState state, Level level, BlockPos pos);
    }

    @FunctionalInterface
    public interface AttachedCheck {
        CheckResult isBlockAttachedTowards(BlockState state, Level level, BlockPos pos, Direction direction);
    }
}
