/*
 * Enforces block reinforcement on the server through the per-level ReinforcementSavedData map from
 * position to ReinforcedBlockData. Right-clicks with specific items create or edit entries, break
 * events spend durability for unauthorised players, and explosions damage entries or spare their
 * blocks. Access checks go through TeamHandler with TeamSavedData. getChestReinforcement lets the
 * unreinforced half of a double chest borrow the other half's entry, so that half is protected for
 * opening and breaking.
 */
package com.cynolor.handler;

import com.mojang.logging.LogUtils;
import com.cynolor.config.ReinforcementConfig;
import com.cynolor.data.ReinforcedBlockData;
import com.cynolor.data.ReinforcementSavedData;
import com.cynolor.data.ReinforcementType;
import com.cynolor.data.TeamSavedData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.slf4j.Logger;

public class ReinforcementHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Branches run in a fixed order: lodestone, stick, amethyst shard, chest opening, general
     * interaction, netherite blast upgrade, then ingot reinforcement. Each branch that acts
     * cancels with SUCCESS, which stops both the block's own use and the held item's use. Moving
     * the chest and interaction checks below the reinforcing branches would let outsiders add or
     * change entries on protected blocks.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getSide() != LogicalSide.SERVER) return;
        Player player = event.getEntity();
        if (player == null) return;
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        ItemStack held = event.getItemStack();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getBlock() instanceof LiquidBlock) return;
        ReinforcementSavedData data = ReinforcementSavedData.get(level);
        TeamSavedData teamData = TeamSavedData.get(level);

        // chestReinforced may come from the other half of a double chest, while directReinforced
        // is only this position's own entry; the access toggles and reinforcing use the direct
        // one.
        ReinforcedBlockData chestReinforced = getChestReinforcement(level, pos, data);
        ReinforcedBlockData directReinforced = data.get(pos);

        // Lodestone: enough netherite claims territory; reinforcement items are refused.
        if (state.is(Blocks.LODESTONE)) {
            // A stack that is below the territory cost, or held while territory is disabled, falls
            // through to the refusal branch below. For example, with a cost of 8, holding 5 ingots
            // only produces the "cannot be reinforced" message.
            if (held.is(Items.NETHERITE_INGOT)
                    && held.getCount() >= ReinforcementConfig.TERRITORY_NETHERITE_COST.get()
                    && ReinforcementConfig.TERRITORY_ENABLED.get()) {
                boolean claimed = TerritoryHandler.tryClaim((ServerLevel) level, pos, player);
                // Ingots are taken only when the claim succeeded and the player is not in creative
                // mode; the event is cancelled either way.
                if (claimed && !player.getAbilities().instabuild) {
                    held.shrink(ReinforcementConfig.TERRITORY_NETHERITE_COST.get());
                }
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }
            // Block all reinforcement-ingot interactions on lodestone.
            if (ReinforcementType.fromItem(held.getItem()) != null || held.is(Items.NETHERITE_INGOT)) {
                player.sendSystemMessage(Component.literal("Lodestone blocks cannot be reinforced."));
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }
        }

        // Right-click with a stick to toggle public access.
        if (held.is(Items.STICK)) {
            if (directReinforced == null) {
                player.sendSystemMessage(Component.literal("This block is not reinforced - reinforce it first with an ingot."));
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }
            if (!TeamHandler.isMemberOrOwner(directReinforced, player.getUUID(), teamData)) {
                sendProtectionMessage(player, "Only the owner or a member of the owning nation can change reinforcement access.");
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }
            // ReinforcedBlockData is replaced through withPublicAccess rather than edited, so the
            // new object must be put back for the change to persist. immutable() keeps the stored
            // key from changing if the event's position is mutable.
            boolean newAccess = !directReinforced.isPublicAccessible();
            data.put(pos.immutable(), directReinforced.withPublicAccess(newAccess));
            player.sendSystemMessage(Component.literal("Reinforcement is now "
                    + (newAccess ? "accessible to everyone" : "no longer accessible to everyone")
                    + "."));
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // Right-click with an Amethyst Shard to toggle ally access.
        if (held.is(Items.AMETHYST_SHARD)) {
            if (directReinforced == null) {
                player.sendSystemMessage(Component.literal("This block is not reinforced - reinforce it first with an ingot."));
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }
            if (!TeamHandler.isMemberOrOwner(directReinforced, player.getUUID(), teamData)) {
                sendProtectionMessage(player, "Only the owner or a member of the owning nation can change reinforcement access.");
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }
            // Same pattern as the stick toggle, but for the ally flag, which is independent of
            // public access.
            boolean newAlly = !directReinforced.isAllyAccessible();
            data.put(pos.immutable(), directReinforced.withAllyAccess(newAlly));
            player.sendSystemMessage(Component.literal("Reinforcement is now "
                    + (newAlly ? "accessible to allies" : "no longer accessible to allies")
                    + "."));
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // Block opening chests that belong to an owner the player can't access
        if (state.getBlock() instanceof ChestBlock) {
            // Opening a chest uses isChestAuthorized and has no creative-mode exemption, unlike
            // the general interaction check that follows.
            if (chestReinforced != null && !TeamHandler.isChestAuthorized(chestReinforced, player, teamData)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                sendProtectionMessage(player, "This chest is protected" + (chestReinforced.isTeamOwner() ? " by a nation" : "") + " - you cannot open it.");
                return;
            }
        }

        // This applies to any block with a direct entry, and also to either half of a double
        // chest; creative players skip it.
        if (chestReinforced != null && !player.getAbilities().instabuild) {
            if (!TeamHandler.isInteractAuthorized(chestReinforced, player, teamData)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                sendProtectionMessage(player, "This block is reinforced and protected" + (chestReinforced.isTeamOwner() ? " by a nation" : "") + " - you cannot use it.");
                LOGGER.info("[Reinforced] Non-authorized {} attempted to interact with reinforced block at {}", player.getGameProfile().getName(), pos);
                return;
            }
        }

        // Blast resistant reinforcement: add blast resistance to any pre-reinforced or unreinforced block
        if (held.is(Items.NETHERITE_INGOT) && held.getCount() >= ReinforcementConfig.BLAST_RESISTANT_NETHERITE_COST.get()) {
            int cost = ReinforcementConfig.BLAST_RESISTANT_NETHERITE_COST.get();

            // Refused before any ingots are taken, so repeated clicks on an already
            // blast-resistant block cost nothing.
            if (directReinforced != null && directReinforced.isBlastResistant()) {
                player.sendSystemMessage(Component.literal("This block is already blast resistant."));
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }

            // The netherite cost is flat, and chests are not charged extra here; only their
            // durability is scaled below.
            if (!player.getAbilities().instabuild) held.shrink(cost);

            if (directReinforced != null) {
                // Upgrading keeps the existing type, owner and durability and only sets the blast
                // flag.
                data.put(pos.immutable(), directReinforced.withBlastResistance(true));
                player.sendSystemMessage(Component.literal(
                        "Block is now blast resistant (" + directReinforced.getType().getDisplayName()
                        + " reinforcement, " + directReinforced.getDurability() + "/"
                        + directReinforced.getMaxDurability() + " durability)."
                ));
                LOGGER.info("[Reinforced] Upgraded reinforcement at {} to blast resistant by {}", pos, player.getGameProfile().getName());
            } else {
                // A fresh entry is created as a NETHERITE reinforcement owned by the clicker. For
                // example, with 10 NETHERITE breaks and a chest multiplier of 2, a chest gets
                // 20/20 while any other block gets 10/10.
                int multiplier = (state.getBlock() instanceof ChestBlock)
                        ? ReinforcementConfig.CHEST_MULTIPLIER.get() : 1;
                int breaks = ReinforcementType.NETHERITE.getBreaks() * multiplier;
                data.put(pos.immutable(), new ReinforcedBlockData(player.getUUID(), ReinforcementType.NETHERITE, breaks, breaks).withBlastResistance(true));
                player.sendSystemMessage(Component.literal(
                        "Block reinforced with Netherite and made blast resistant ("
                        + breaks + " breaks required to destroy)."
                ));
                LOGGER.info("[Reinforced] Applied blast resistant Netherite reinforcement at {} by {}", pos, player.getGameProfile().getName());
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // Items with no reinforcement type return without cancelling, so normal block use
        // proceeds.
        ReinforcementType type = ReinforcementType.fromItem(held.getItem());
        if (type == null) return;

        // Existing entries are never overwritten here; the netherite branch is the only way to
        // change one in place.
        if (data.get(pos) != null) {
            LOGGER.info("[Reinforced] Block already reinforced at {}", pos);
            player.sendSystemMessage(Component.literal("This block is already reinforced."));
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // Chests cost and withstand the configured chest multiplier times as much.
        int multiplier = (state.getBlock() instanceof ChestBlock)
                ? ReinforcementConfig.CHEST_MULTIPLIER.get() : 1;
        // The item cost equals the multiplier and the durability is breaks times the multiplier.
        // For example, with a multiplier of 3 and a type of 5 breaks, a chest takes 3 items and
        // gets 15/15, while a plain block takes 1 item and gets 5/5.
        int requiredItems = multiplier;
        int max = type.getBreaks() * multiplier;

        if (held.getCount() < requiredItems) {
            player.sendSystemMessage(Component.literal(
                    "You need " + requiredItems + " " + type.getDisplayName()
                    + (multiplier > 1 ? " (x" + multiplier + " for chests)" : "")
                    + " to reinforce this block."
            ));
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        if (!player.getAbilities().instabuild) held.shrink(requiredItems);
        ReinforcedBlockData newData = new ReinforcedBlockData(player.getUUID(), type, max, max);
        // Unbreakable types are also marked blast resistant, so both the explosion and break logic
        // treat them as immovable.
        if (type.isUnbreakable()) newData = newData.withBlastResistance(true);
        data.put(pos.immutable(), newData);
        LOGGER.info("[Reinforced] Applied {} reinforcement at {} by {} (durability {}, unbreakable {})",
                type, pos, player.getGameProfile().getName(), max, type.isUnbreakable());
        if (type.isUnbreakable()) {
            player.sendSystemMessage(Component.literal(
                    "Block reinforced with " + type.getDisplayName() + " (unbreakable and explosion proof)."
            ));
        } else {
            player.sendSystemMessage(Component.literal(
                    "Block reinforced with " + type.getDisplayName() + " (" + max + " breaks required to destroy)."
            ));
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Breaking proceeds normally and drops the entry for creative or authorised players.
     * Unbreakable entries always cancel the break for everyone else; any other entry loses one
     * point of durability per attempt, and the block only breaks once it reaches zero.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Player player = event.getPlayer();
        BlockPos pos = event.getPos();
        ReinforcementSavedData data = ReinforcementSavedData.get(level);
        ReinforcedBlockData reinforced = data.get(pos);
        LOGGER.info("[Reinforced] BreakEvent by {} ({}) at {} - reinforced={}, creative={}",
                player.getGameProfile().getName(), player.getUUID(), pos,
                reinforced != null, player.getAbilities().instabuild);
        // A position with no entry of its own may still be half of a reinforced double chest.
        if (reinforced == null) {
            // The unreinforced half of a double chest is kept by the other half's entry, as for
            // opening, so its items cannot be dropped by breaking it.
            ReinforcedBlockData chest = getChestReinforcement(level, pos, data);
            if (chest != null && !player.getAbilities().instabuild
                    && !TeamHandler.isChestAuthorized(chest, player, TeamSavedData.get(level))) {
                event.setCanceled(true);
                sendProtectionMessage(player, "This chest is protected" + (chest.isTeamOwner() ? " by a nation" : "") + " - you cannot break it.");
            }
            return;
        }

        // Creative players break any reinforced block outright, and the entry is removed so
        // nothing stays attached to the empty position.
        if (player.getAbilities().instabuild) {
            data.remove(pos);
            return;
        }

        TeamSavedData teamData = TeamSavedData.get(level);
        // Authorised players break normally; removing the entry keeps a later block placed here
        // from inheriting it.
        if (TeamHandler.isAuthorized(reinforced, player, teamData)) {
            data.remove(pos);
            return;
        }

        if (reinforced.getType().isUnbreakable()) {
            event.setCanceled(true);
            sendProtectionMessage(player, "This block is reinforced with Bedrock and cannot be broken.");
            return;
        }

        // The entry is marked dirty so the lowered durability is saved. For example, if damage(1)
        // leaves 2, the break is cancelled and 2 breaks remain shown; once it returns 0, the break
        // goes through and the entry is dropped.
        int remaining = reinforced.damage(1);
        data.setDirty();
        LOGGER.info("[Reinforced] Non-owner {} broke reinforced block at {} - remaining {}",
                player.getGameProfile().getName(), pos, remaining);
        if (remaining > 0) {
            event.setCanceled(true);
            sendProtectionMessage(player, "Reinforced by " + reinforced.getType().getDisplayName()
                    + " (" + remaining + "/" + reinforced.getMaxDurability() + " breaks remaining).");
        } else {
            data.remove(pos);
            player.sendSystemMessage(Component.literal("You broke through the reinforced block."));
        }
    }

    /**
     * Blast-resistant and unbreakable entries always survive. Other entries take the same damage
     * regardless of distance, and their blocks are spared while durability remains; when an entry
     * reaches zero it is removed and its block stays in the list to be destroyed.
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel)) return;
        ReinforcementSavedData data = ReinforcementSavedData.get(serverLevel);
        // For example, a radius of 4 with a multiplier of 1.5 rounds to 6 damage; a multiplier
        // small enough to round to 0 leaves durability untouched, and such blocks are always
        // spared.
        int damage = Math.round(event.getExplosion().radius() * ReinforcementConfig.EXPLOSION_DAMAGE_MULTIPLIER.get().floatValue());
        List<BlockPos> affected = event.getAffectedBlocks();
        List<BlockPos> saved = new ArrayList<>();
        for (BlockPos pos : affected) {
            ReinforcedBlockData reinforced = data.get(pos);
            if (reinforced == null) continue;
            if (reinforced.isBlastResistant() || reinforced.getType().isUnbreakable()) {
                saved.add(pos.immutable());
                continue;
            }
            int remaining = reinforced.damage(damage);
            data.setDirty();
            if (remaining > 0) {
                saved.add(pos.immutable());
            } else {
                data.remove(pos);
            }
        }
        // Removing from the event's own list is what keeps the spared blocks from being destroyed.
        if (!saved.isEmpty()) affected.removeAll(saved);
    }

    /**
     * The direct entry wins; otherwise only a non-single chest looks at its connected half, and
     * all other blocks give null.
     */
    private static ReinforcedBlockData getChestReinforcement(Level level, BlockPos pos, ReinforcementSavedData data) {
        ReinforcedBlockData direct = data.get(pos);
        if (direct != null) return direct;
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            BlockPos otherHalf = pos.relative(ChestBlock.getConnectedDirection(state));
            return data.get(otherHalf);
        }
        return null;
    }

    private static void sendProtectionMessage(Player player, String message) {
        player.sendSystemMessage(Component.literal(message));
    }
}
