// Plain stand-in for the loader (NeoForge), written for this project.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

/**
 * Player interaction events; only the right-click on a block is defined here.
 */
public abstract class PlayerInteractEvent extends Event {

    /** A player right-clicks a block with the stack in hand; cancelled, the block is not used. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {

        private final Player player;
        private final Level level;
        private final BlockPos pos;
        private final ItemStack stack;
        private InteractionResult cancellationResult;

        public RightClickBlock(Player player, Level level, BlockPos pos, ItemStack stack) {
            this.player = player;
            this.level = level;
            this.pos = pos;
            this.stack = stack;
        }

        public LogicalSide getSide() {
            // Always SERVER here; the game's event gives CLIENT on a client-side level.
            return LogicalSide.SERVER;
        }

        public Player getEntity() {
            return player;
        }

        public Level getLevel() {
            return level;
        }

        public BlockPos getPos() {
            return pos;
        }

        public ItemStack getItemStack() {
            return stack;
        }

        /**
         * Only stored here; nothing reads it back as the result of a cancelled click.
         */
        public void setCancellationResult(InteractionResult result) {
            this.cancellationResult = result;
        }
    }
}
