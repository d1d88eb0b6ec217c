/*
 * Registers the /nation command tree, carries out each subcommand against the server-wide
 * TeamSavedData, and provides static checks that decide who may break, use or open a reinforced
 * block. Player commands follow the same path. Each resolves the calling ServerPlayer and fetches
 * TeamSavedData, then runs the require guards, which throw a CommandSyntaxException. Softer checks
 * follow, sending a failure and returning 0, and only after them is data changed, marked dirty and
 * reported with a return value of 1. Leaving, kicking and disbanding also walk every level's
 * ReinforcementSavedData to move ownership of reinforced blocks between a player and a nation.
 * Display names come from online players, then the profile cache, then a shortened UUID.
 */
package com.cynolor.handler;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.logging.LogUtils;
import com.cynolor.config.ReinforcementConfig;
import com.cynolor.data.ReinforcedBlockData;
import com.cynolor.data.ReinforcementSavedData;
import com.cynolor.data.Team;
import com.cynolor.data.TeamSavedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

/**
 * Handles nation commands: /nation create, /nation rename, /nation add,
 * /nation join, /nation decline, /nation kick, /nation promote, /nation demote,
 * /nation ally, /nation unally, /nation leave, /nation info, /nation set ...
 * plus the operator-only /nation admin ... commands.
 *
 * Hierarchy: leader > co-leaders > members. /nation add registers an INVITATION;
 * the target joins with /nation join and can reject it with /nation decline.
 * Here the word "nation" is used for the user-facing name.
 */
public class TeamHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Printed when /nation is run with no subcommand. It omits the remove alias and the admin
     * subcommands, although both are registered below.
     */
    private static final String USAGE =
            "Usage: /nation create <name> | rename <name> | add <player> | join <name> | decline <name> | "
                    + "kick <player> | promote <player> | demote <player> | ally <player> | unally <player> | leave | info | "
                    + "set leaveBlocksToPlayer <true|false>";

    /**
     * These guard errors are thrown with create(), so Brigadier aborts the command and shows the
     * message. Softer checks further down call sendFailure and return 0 instead, which also ends
     * the command without changing data.
     */
    private static final SimpleCommandExceptionType NOT_IN_TEAM =
            new SimpleCommandExceptionType(Component.literal("You are not in a nation."));
    private static final SimpleCommandExceptionType NOT_LEADER =
            new SimpleCommandExceptionType(Component.literal("Only the nation leader can do this."));
    private static final SimpleCommandExceptionType NOT_ADMIN =
            new SimpleCommandExceptionType(Component.literal("Only the nation leader or a co-leader can do this."));
    private static final SimpleCommandExceptionType NOT_OP =
            new SimpleCommandExceptionType(Component.literal("You need to be an operator to use admin commands."));
    private static final SimpleCommandExceptionType IN_TEAM_ALREADY =
            new SimpleCommandExceptionType(Component.literal("You are already in a nation."));
    private static final SimpleCommandExceptionType NAME_TAKEN =
            new SimpleCommandExceptionType(Component.literal("A nation with that name already exists."));

    // ------------------------------------------------------------------ registration

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Each subcommand is a literal under the root "nation". Name arguments use
        // StringArgumentType.word(), so nation names are single unquoted tokens without spaces.
        // Player arguments use EntityArgument.player(), which resolves exactly one online player,
        // so offline players cannot be invited, kicked or promoted. Both "kick" and "remove" call
        // kickMember. The admin branch is reachable by anyone, but each admin handler checks
        // operator permission itself.
        event.getDispatcher().register(
                Commands.literal("nation")
                        .then(Commands.literal("create")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> createTeam(ctx, StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("rename")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> renameTeam(ctx, StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("add")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> addMember(ctx, EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("join")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> joinNation(ctx, StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("decline")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> declineInvite(ctx, StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("kick")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> kickMember(ctx, EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> kickMember(ctx, EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("promote")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> promoteMember(ctx, EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("demote")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> demoteMember(ctx, EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("ally")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> allyTeam(ctx, EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("unally")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> unallyTeam(ctx, EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("leave")
                                .executes(TeamHandler::leaveTeam))
                        .then(Commands.literal("info")
                                .executes(TeamHandler::infoTeam))
                        .then(Commands.literal("set")
                                .then(Commands.literal("leaveBlocksToPlayer")
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(ctx -> setLeaveBlocks(ctx, BoolArgumentType.getBool(ctx, "value"))))))
                        .then(Commands.literal("admin")
                                .then(Commands.literal("list")
                                        .executes(TeamHandler::adminList))
                                .then(Commands.literal("info")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .executes(ctx -> adminInfo(ctx, StringArgumentType.getString(ctx, "name")))))
                                .then(Commands.literal("remove")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .executes(ctx -> adminRemove(ctx, StringArgumentType.getString(ctx, "name"))))))
                        .executes(ctx -> {
                            // Runs when the bare root command is typed. Passing false means the
                            // usage text is not echoed to other operators or the log.
                            ctx.getSource().sendSuccess(() -> Component.literal(USAGE), false);
                            return 1;
                        })
        );
    }

    // ------------------------------------------------------------------ player commands

    private static int createTeam(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        // Creates a nation with the caller as its leader. The checks run in order: the caller must
        // have no nation, the name must be unused, and then the length limit applies. For example,
        // with MAX_TEAM_NAME_LENGTH at 16, a 17-character name returns 0 and nothing is created.
        CommandSourceStack src = ctx.getSource();
        // getPlayerOrException throws when the source is not a player, such as the server console,
        // so every player command here can only be run in game.
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());

        if (teams.getTeamOf(player.getUUID()) != null) {
            throw IN_TEAM_ALREADY.create();
        }
        if (teams.getTeamByName(name) != null) {
            throw NAME_TAKEN.create();
        }
        if (name.length() > ReinforcementConfig.MAX_TEAM_NAME_LENGTH.get()) {
            src.sendFailure(Component.literal("Nation name is too long (max "
                    + ReinforcementConfig.MAX_TEAM_NAME_LENGTH.get() + " characters)."));
            return 0;
        }

        teams.createTeam(name, player.getUUID());
        // Passing true lets the success message also be echoed to operators and logged, as every
        // state-changing success in this class does.
        src.sendSuccess(() -> Component.literal("Nation '" + name + "' created. You are the leader."), true);
        LOGGER.info("[Reinforced] Nation '{}' created by {}", name, player.getGameProfile().getName());
        return 1;
    }

    /**
     * Leader only. A rename to the nation's own current name passes the uniqueness check, because
     * the existing match has the same id.
     */
    private static int renameTeam(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());

        Team team = requireMemberTeam(teams, player);
        requireLeader(team, player);

        // The same length rule as createTeam, checked before the name lookup.
        if (name.length() > ReinforcementConfig.MAX_TEAM_NAME_LENGTH.get()) {
            src.sendFailure(Component.literal("Nation name is too long (max "
                    + ReinforcementConfig.MAX_TEAM_NAME_LENGTH.get() + " characters)."));
            return 0;
        }
        Team existing = teams.getTeamByName(name);
        if (existing != null && !existing.getId().equals(team.getId())) {
            src.sendFailure(Component.literal("A nation with that name already exists."));
            return 0;
        }

        String oldName = team.getName();
        teams.renameTeam(team, name);
        // Reinforcements reference the nation by id -> they follow the rename automatically

        src.sendSuccess(() -> Component.literal("Nation '" + oldName + "' renamed to '" + name + "'."), true);
        LOGGER.info("[Reinforced] Nation '{}' renamed to '{}' by {}", oldName, name, player.getGameProfile().getName());
        return 1;
    }

    /**
     * The leader or a co-leader sends an invitation. Nothing is added to the nation here; only an
     * invite record for the pair of target UUID and nation id is stored, which joinNation later
     * checks and removes.
     */
    private static int addMember(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Team team = requireMemberTeam(teams, player);
        requireAdmin(team, player);

        if (player.getUUID().equals(target.getUUID())) {
            src.sendFailure(Component.literal("You cannot invite yourself."));
            return 0;
        }
        if (team.isMember(target.getUUID())) {
            src.sendFailure(Component.literal(target.getGameProfile().getName() + " is already a member of this nation."));
            return 0;
        }
        // Only players with no nation can be invited at all.
        Team other = teams.getTeamOf(target.getUUID());
        if (other != null) {
            src.sendFailure(Component.literal(target.getGameProfile().getName()
                    + " is already in nation '" + other.getName() + "'."));
            return 0;
        }
        // The duplicate check is per nation id, so it rejects only a second invite from this same
        // nation.
        if (teams.hasInvite(target.getUUID(), team.getId())) {
            src.sendFailure(Component.literal(target.getGameProfile().getName()
                    + " has already been invited to this nation."));
            return 0;
        }

        teams.addInvite(target.getUUID(), team.getId());
        src.sendSuccess(() -> Component.literal("Invited " + target.getGameProfile().getName()
                + " to join nation '" + team.getName() + "'."), true);

        // The target is told the exact join and decline commands, built from the nation's current
        // name.
        target.sendSystemMessage(Component.literal("You have been invited to join nation '" + team.getName()
                + "'. Use /nation join " + team.getName() + " to accept, or /nation decline "
                + team.getName() + " to decline."));

        LOGGER.info("[Reinforced] {} invited {} to nation '{}'", player.getGameProfile().getName(),
                target.getGameProfile().getName(), team.getName());
        return 1;
    }

    /**
     * Accepts an invitation. The caller must have no nation, the named nation must exist, an
     * invite from it must be on record, and the nation must have room.
     */
    private static int joinNation(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());

        if (teams.getTeamOf(player.getUUID()) != null) {
            throw IN_TEAM_ALREADY.create();
        }
        Team team = teams.getTeamByName(name);
        if (team == null) {
            src.sendFailure(Component.literal("No nation named '" + name + "' exists."));
            return 0;
        }
        if (!teams.hasInvite(player.getUUID(), team.getId())) {
            src.sendFailure(Component.literal("You have not been invited to nation '" + team.getName() + "'."));
            return 0;
        }
        // A nation counts as full once memberCount reaches the limit. For example, with
        // MAX_MEMBERS_PER_TEAM at 8, a nation of 8 rejects the next join while a nation of 7
        // accepts it.
        if (team.memberCount() >= ReinforcementConfig.MAX_MEMBERS_PER_TEAM.get()) {
            src.sendFailure(Component.literal("Nation '" + team.getName() + "' is full (max "
                    + ReinforcementConfig.MAX_MEMBERS_PER_TEAM.get() + " players)."));
            return 0;
        }

        // The player is added first and the used invite is dropped second. markDirty then flags
        // the saved data so that both changes are written out.
        team.addMember(player.getUUID());
        teams.removeInvite(player.getUUID(), team.getId());
        teams.markDirty();

        src.sendSuccess(() -> Component.literal("You joined nation '" + team.getName() + "'."), true);
        // Only the online leader is told. notifyLeaders sends nothing if the leader is offline.
        notifyLeaders(src.getServer(), team, player, player.getGameProfile().getName()
                + " joined your nation ''" + team.getName() + "''");
        LOGGER.info("[Reinforced] {} joined nation '{}'", player.getGameProfile().getName(), team.getName());
        return 1;
    }

    /**
     * Declining does not require the caller to be without a nation. removeInvite's boolean result
     * serves as the existence check, so a missing invite is reported without a separate hasInvite
     * call.
     */
    private static int declineInvite(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());

        Team team = teams.getTeamByName(name);
        if (team == null) {
            src.sendFailure(Component.literal("No nation named '" + name + "' exists."));
            return 0;
        }
        if (!teams.removeInvite(player.getUUID(), team.getId())) {
            src.sendFailure(Component.literal("You have not been invited to nation '" + team.getName() + "'."));
            return 0;
        }

        src.sendSuccess(() -> Component.literal("You declined the invitation to join nation '" + team.getName() + "'."), true);
        return 1;
    }

    /**
     * Shared by /nation kick and /nation remove. The leader and co-leaders may kick, but only the
     * leader may kick a co-leader, and nobody may kick the leader, who ends the nation with
     * /nation leave instead.
     */
    private static int kickMember(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Team team = requireMemberTeam(teams, player);
        requireAdmin(team, player);

        if (team.isLeader(target.getUUID())) {
            src.sendFailure(Component.literal("You cannot kick the leader. Leader can use /nation leave to disband the nation."));
            return 0;
        }
        if (team.isCoLeader(target.getUUID()) && !team.isLeader(player.getUUID())) {
            src.sendFailure(Component.literal("Only the nation leader can kick a co-leader."));
            return 0;
        }
        // Targets from another nation, or with no nation, stop here.
        if (!team.isMember(target.getUUID())) {
            src.sendFailure(Component.literal(target.getGameProfile().getName() + " is not a member of this nation."));
            return 0;
        }

        // The kicked player's own reinforcements are handled according to the nation's
        // leaveBlocksToPlayer setting before they are removed, just as for a voluntary leave.
        transferBlocksOnLeave(src.getServer(), target.getUUID(), team);
        team.removePlayer(target.getUUID());
        teams.markDirty();

        src.sendSuccess(() -> Component.literal("Kicked " + target.getGameProfile().getName()
                + " from nation '" + team.getName() + "'."), true);
        target.sendSystemMessage(Component.literal("You were kicked from nation '" + team.getName() + "'."));
        return 1;
    }

    /**
     * Leader only. The leader, existing co-leaders and non-members are each rejected with their
     * own message before promoteToCoLeader runs.
     */
    private static int promoteMember(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Team team = requireMemberTeam(teams, player);
        requireLeader(team, player);

        if (team.isLeader(target.getUUID())) {
            src.sendFailure(Component.literal("The leader is already the leader."));
            return 0;
        }
        if (team.isCoLeader(target.getUUID())) {
            src.sendFailure(Component.literal(target.getGameProfile().getName() + " is already a co-leader."));
            return 0;
        }
        if (!team.isMember(target.getUUID())) {
            src.sendFailure(Component.literal(target.getGameProfile().getName() + " is not a member of this nation."));
            return 0;
        }

        team.promoteToCoLeader(target.getUUID());
        teams.markDirty();

        src.sendSuccess(() -> Component.literal("Promoted " + target.getGameProfile().getName()
                + " to co-leader of nation '" + team.getName() + "'."), true);
        target.sendSystemMessage(Component.literal("You were promoted to co-leader of nation '" + team.getName() + "'."));
        return 1;
    }

    /**
     * Leader only. This reverses promoteMember and is accepted only for a current co-leader of
     * this nation.
     */
    private static int demoteMember(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Team team = requireMemberTeam(teams, player);
        requireLeader(team, player);

        if (team.isLeader(target.getUUID())) {
            src.sendFailure(Component.literal("The leader cannot be demoted."));
            return 0;
        }
        if (!team.isCoLeader(target.getUUID())) {
            src.sendFailure(Component.literal(target.getGameProfile().getName()
                    + " is not a co-leader of this nation."));
            return 0;
        }

        team.demoteFromCoLeader(target.getUUID());
        teams.markDirty();

        src.sendSuccess(() -> Component.literal("Demoted " + target.getGameProfile().getName()
                + " to member of nation '" + team.getName() + "'."), true);
        target.sendSystemMessage(Component.literal("You were demoted to member of nation '" + team.getName() + "'."));
        return 1;
    }

    /** /nation ally — offers, or accepts, a mutual alliance with the nation of the target player. */
    private static int allyTeam(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        // The alliance switch is checked before any nation lookup. With alliances disabled, even a
        // player without a nation gets this message rather than NOT_IN_TEAM.
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();

        if (!ReinforcementConfig.ALLOW_ALLIANCES.get()) {
            src.sendFailure(Component.literal("Alliances are disabled on this server."));
            return 0;
        }

        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Team team = requireMemberTeam(teams, player);
        requireAdmin(team, player);

        // There are two guards against allying with yourself: naming yourself, and naming another
        // player of your own nation, which the id comparison below catches.
        if (player.getUUID().equals(target.getUUID())) {
            src.sendFailure(Component.literal("You cannot ally with your own nation."));
            return 0;
        }
        Team targetTeam = teams.getTeamOf(target.getUUID());
        if (targetTeam == null) {
            src.sendFailure(Component.literal(target.getGameProfile().getName() + " is not in a nation."));
            return 0;
        }
        if (targetTeam.getId().equals(team.getId())) {
            src.sendFailure(Component.literal("You cannot ally with your own nation."));
            return 0;
        }
        if (team.isAlly(targetTeam.getId())) {
            src.sendFailure(Component.literal("You are already allied with nation '" + targetTeam.getName() + "'."));
            return 0;
        }

        // Only this nation's side is recorded. For example, nation A runs ally on a player of B,
        // so A lists B but B does not list A, and A gets the offer message. When B later runs ally
        // on a player of A, B lists A and A already lists B, so the full alliance messages are
        // sent.
        team.addAlly(targetTeam.getId());
        teams.markDirty();

        // The alliance holds once the other nation allies back; until then this is an offer.
        if (!targetTeam.isAlly(team.getId())) {
            src.sendSuccess(() -> Component.literal("Nation '" + team.getName() + "' offered an alliance to nation '"
                    + targetTeam.getName() + "'. It holds once that nation allies back."), true);
            target.sendSystemMessage(Component.literal("Nation '" + team.getName() + "' offers your nation '"
                    + targetTeam.getName() + "' an alliance. Its leader or a co-leader accepts with /nation ally "
                    + player.getGameProfile().getName() + "."));
            return 1;
        }

        // Both nations now list each other.
        src.sendSuccess(() -> Component.literal("Nation '" + team.getName() + "' is now allied with nation '"
                + targetTeam.getName() + "'."), true);
        target.sendSystemMessage(Component.literal("Your nation '" + targetTeam.getName()
                + "' is now allied with nation '" + team.getName() + "'."));

        // Each nation's leader is told if online. The leader is skipped when they are the player
        // who ran the command or the player who was named in it.
        notifyLeaders(src.getServer(), team, player, "allied with nation ''" + targetTeam.getName()
                + "'' by " + player.getGameProfile().getName());
        notifyLeaders(src.getServer(), targetTeam, target, "your nation is now allied with ''" + team.getName() + "''");
        return 1;
    }

    /** /nation unally — breaks the alliance with the nation of the target player. */
    private static int unallyTeam(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        // Unlike allyTeam, there is no ALLOW_ALLIANCES check here, so alliance records can still
        // be removed while alliances are disabled. Only this nation's side is tested with isAlly,
        // so this also withdraws an offer the other nation never returned.
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Team team = requireMemberTeam(teams, player);
        requireAdmin(team, player);

        if (player.getUUID().equals(target.getUUID())) {
            src.sendFailure(Component.literal("You cannot unally your own nation."));
            return 0;
        }
        Team targetTeam = teams.getTeamOf(target.getUUID());
        if (targetTeam == null) {
            src.sendFailure(Component.literal(target.getGameProfile().getName() + " is not in a nation."));
            return 0;
        }
        if (!team.isAlly(targetTeam.getId())) {
            src.sendFailure(Component.literal("You are not allied with nation '" + targetTeam.getName() + "'."));
            return 0;
        }

        teams.breakAlliance(team.getId(), targetTeam.getId());

        src.sendSuccess(() -> Component.literal("Nation '" + team.getName() + "' is no longer allied with nation '"
                + targetTeam.getName() + "'."), true);
        target.sendSystemMessage(Component.literal("Your nation '" + targetTeam.getName()
                + "' is no longer allied with nation '" + team.getName() + "'."));
        return 1;
    }

    private static int leaveTeam(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // A leader leaving disbands the whole nation. Any other member is removed after their
        // reinforcements are handled.
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Team team = requireMemberTeam(teams, player);

        if (team.isLeader(player.getUUID())) {
            disbandTeam(src, teams, team);
            return 1;
        }

        transferBlocksOnLeave(src.getServer(), player.getUUID(), team);
        team.removePlayer(player.getUUID());
        teams.markDirty();

        src.sendSuccess(() -> Component.literal("You left nation '" + team.getName() + "'."), true);
        // Only the leader is told, and only when online, since getPlayer returns null for players
        // who are not connected.
        ServerPlayer leader = src.getServer().getPlayerList().getPlayer(team.getLeader());
        if (leader != null) {
            leader.sendSystemMessage(Component.literal(player.getGameProfile().getName()
                    + " left nation '" + team.getName() + "'."));
        }
        return 1;
    }

    private static int infoTeam(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Shows the caller's own nation. The text matches adminInfo and is built line by line with
        // newlines into one chat message.
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Team team = requireMemberTeam(teams, player);

        StringBuilder sb = new StringBuilder();
        sb.append("Nation: ").append(team.getName());
        sb.append("\nLeader: ").append(playerName(src.getServer(), team.getLeader()));
        sb.append("\nCo-leaders: ").append(namesOf(src.getServer(), team.getCoLeaders()));
        sb.append("\nMembers: ").append(namesOf(src.getServer(), team.getMembers()));
        sb.append("\nAllies: ").append(allianceNames(src.getServer(), teams, team));
        // Prints the raw leaveBlocksToPlayer flag. True keeps a leaver's blocks player-owned, and
        // false hands them to the nation.
        sb.append("\nOn leave, reinforced blocks stay with the player: ").append(team.isLeaveBlocksToPlayer());
        src.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    private static int setLeaveBlocks(CommandContext<CommandSourceStack> ctx, boolean value) throws CommandSyntaxException {
        // The leader or a co-leader chooses what transferBlocksOnLeave does on later leaves and
        // kicks. Blocks already transferred are not changed back.
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Team team = requireMemberTeam(teams, player);
        requireAdmin(team, player);

        team.setLeaveBlocksToPlayer(value);
        teams.markDirty();
        src.sendSuccess(() -> Component.literal("Nation '" + team.getName() + "' now "
                + (value ? "keeps" : "takes over") + " reinforced blocks when a member leaves."), true);
        return 1;
    }

    // ------------------------------------------------------------------ operator commands

    private static int adminList(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Operator only. It prints one summary line per nation with counts instead of names, so
        // only each leader's name is resolved.
        CommandSourceStack src = ctx.getSource();
        requireOp(src);
        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Collection<Team> all = teams.getTeams();
        // With no nations, this returns 0 with a failure message rather than printing an empty
        // list.
        if (all.isEmpty()) {
            src.sendFailure(Component.literal("There are no nations on this server."));
            return 0;
        }

        // The header carries the count, e.g. "Nations (2):", followed by one line per nation.
        StringBuilder sb = new StringBuilder("Nations (").append(all.size()).append("):");
        for (Team t : all) {
            sb.append("\n").append(t.getName())
                    .append(" - Leader: ").append(playerName(src.getServer(), t.getLeader()))
                    .append(" - Co-leaders: ").append(t.getCoLeaders().size())
                    .append(" - Members: ").append(t.getMembers().size())
                    .append(" - Allies: ").append(t.getAllies().size());
        }
        src.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    private static int adminInfo(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        // Operator view of any nation by name, with the same layout as /nation info. Because
        // getPlayerOrException is not called, it also works from the console.
        CommandSourceStack src = ctx.getSource();
        requireOp(src);
        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Team team = teams.getTeamByName(name);
        if (team == null) {
            src.sendFailure(Component.literal("No nation named '" + name + "' exists."));
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Nation: ").append(team.getName());
        sb.append("\nLeader: ").append(playerName(src.getServer(), team.getLeader()));
        sb.append("\nCo-leaders: ").append(namesOf(src.getServer(), team.getCoLeaders()));
        sb.append("\nMembers: ").append(namesOf(src.getServer(), team.getMembers()));
        sb.append("\nAllies: ").append(allianceNames(src.getServer(), teams, team));
        sb.append("\nOn leave, reinforced blocks stay with the player: ").append(team.isLeaveBlocksToPlayer());
        src.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    private static int adminRemove(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        // An operator disband takes the same path as a leader leaving, so nation-owned blocks go
        // back to the players recorded as having reinforced them.
        CommandSourceStack src = ctx.getSource();
        requireOp(src);
        TeamSavedData teams = TeamSavedData.get(src.getServer());
        Team team = teams.getTeamByName(name);
        if (team == null) {
            src.sendFailure(Component.literal("No nation named '" + name + "' exists."));
            return 0;
        }
        disbandTeam(src, teams, team);
        return 1;
    }

    // ------------------------------------------------------------------ shared logic

    private static Team requireMemberTeam(TeamSavedData teams, ServerPlayer player) throws CommandSyntaxException {
        // Returns the caller's nation or throws NOT_IN_TEAM. Every member-only command starts
        // here, so later code can treat the team as non-null.
        Team team = teams.getTeamOf(player.getUUID());
        if (team == null) throw NOT_IN_TEAM.create();
        return team;
    }

    private static void requireAdmin(Team team, ServerPlayer player) throws CommandSyntaxException {
        // Gate for leader-or-co-leader actions: inviting, kicking, ally changes and the leave
        // setting.
        if (!team.isAdmin(player.getUUID())) throw NOT_ADMIN.create();
    }

    private static void requireLeader(Team team, ServerPlayer player) throws CommandSyntaxException {
        if (!team.isLeader(player.getUUID())) throw NOT_LEADER.create();
    }

    private static void requireOp(CommandSourceStack src) throws CommandSyntaxException {
        // Permission level 2 is the standard operator level for game-master commands. The server
        // console passes it as well, and the admin handlers never require a player source.
        if (!src.hasPermission(2)) throw NOT_OP.create();
    }

    /**
     * When a player leaves the nation, all reinforcements they owned are handled according to the
     * team setting `leaveBlocksToPlayer`:
     *  - true: the reinforcement stays player-owned (unchanged).
     *  - false: the reinforcement becomes nation-owned (asTeamOwned) so the remaining members keep access.
     */
    private static void transferBlocksOnLeave(MinecraftServer server, UUID leaving, Team team) {
        // Walks every loaded level. When keepWithPlayer is true no entry matches, so the loops run
        // but change no block.
        boolean keepWithPlayer = team.isLeaveBlocksToPlayer();
        int changed = 0;
        for (ServerLevel level : server.getAllLevels()) {
            ReinforcementSavedData rdata = ReinforcementSavedData.get(level);
            List<BlockPos> toUpdate = new ArrayList<>();
            for (var entry : rdata.getAll()) {
                ReinforcedBlockData d = entry.getValue();
                // Matches only blocks owned personally by the leaver; nation-owned blocks and
                // blocks of other players are skipped. Making them nation-owned keeps access for
                // the rest of the nation. isMemberOrOwner grants access to a player-owned block
                // through the owner's current nation, which the leaver no longer belongs to.
                if (!d.isTeamOwner() && d.getOwner().equals(leaving) && !keepWithPlayer) {
                    toUpdate.add(entry.getKey());
                }
            }
            // Positions are collected first and rewritten in a second pass, so the collection from
            // getAll is not written to while it is being iterated.
            for (BlockPos pos : toUpdate) {
                ReinforcedBlockData d = rdata.get(pos);
                rdata.put(pos, d.asTeamOwned(team.getId()));
                changed++;
            }
        }
        // Logs only when at least one block moved. The leaver is logged by UUID, because only the
        // id is passed in.
        if (changed > 0) {
            LOGGER.info("[Reinforced] Player {} left nation '{}': transferred {} reinforced block(s) to the nation",
                    leaving, team.getName(), changed);
        }
    }

    /**
     * Disbands a nation: remove alliances + invitations, notify members/co-leaders, and return
     * nation-owned reinforcements to their original player owner via asPlayerOwned.
     */
    private static void disbandTeam(CommandSourceStack src, TeamSavedData teams, Team team) {
        // Called for a leader's /nation leave and for admin remove. Block ownership is reverted
        // first. Then the nation, every alliance reference to it and every pending invitation from
        // it are removed. Finally, online members and co-leaders are told.
        MinecraftServer server = src.getServer();
        UUID teamId = team.getId();

        for (ServerLevel level : server.getAllLevels()) {
            ReinforcementSavedData rdata = ReinforcementSavedData.get(level);

            List<BlockPos> toUpdate = new ArrayList<>();
            for (var entry : rdata.getAll()) {
                ReinforcedBlockData d = entry.getValue();
                // Only blocks owned by this nation's id are matched. Player-owned blocks of its
                // members stay as they are.
                if (d.isTeamOwner() && d.getOwner().equals(teamId)) {
                    toUpdate.add(entry.getKey());
                }
            }

            for (BlockPos pos : toUpdate) {
                ReinforcedBlockData d = rdata.get(pos);
                // Ownership goes to getReinforcedBy, the player recorded as reinforcing the block,
                // not to the leader or the person running the command.
                rdata.put(pos, d.asPlayerOwned(d.getReinforcedBy()));
            }
        }

        teams.removeTeam(teamId);
        // Clears this id from other nations' ally lists. Otherwise their info output would keep
        // listing the removed nation, which allianceNames shows as "?".
        teams.removeAllAllyRefs(teamId);
        teams.removeInvitesForTeam(teamId);

        src.sendSuccess(() -> Component.literal("Nation '" + team.getName()
                + "' disbanded. Reinforced blocks return to their original owners."), true);

        // Each UUID in the member and co-leader lists is looked up, and only online players are
        // messaged. Offline players get no later notice. The command source already received the
        // success message above.
        for (UUID member : new ArrayList<>(team.getMembers())) {
            ServerPlayer online = server.getPlayerList().getPlayer(member);
            if (online != null) {
                online.sendSystemMessage(Component.literal("Nation '" + team.getName() + "' was disbanded."));
            }
        }
        for (UUID coLeader : new ArrayList<>(team.getCoLeaders())) {
            ServerPlayer online = server.getPlayerList().getPlayer(coLeader);
            if (online != null) {
                online.sendSystemMessage(Component.literal("Nation '" + team.getName() + "' was disbanded."));
            }
        }
        LOGGER.info("[Reinforced] Nation '{}' disbanded", team.getName());
    }

    /** Sends a message to the leader of a nation (if online and different from the actor). */
    private static void notifyLeaders(MinecraftServer server, Team team, ServerPlayer actor, String message) {
        // Only the single leader UUID is looked up. Nothing is sent if the leader is offline or is
        // the actor passed in.
        ServerPlayer leader = server.getPlayerList().getPlayer(team.getLeader());
        if (leader != null && !leader.getUUID().equals(actor.getUUID())) {
            leader.sendSystemMessage(Component.literal(message));
        }
    }

    // ------------------------------------------------------------------ public authorization checks

    /**
     * Is the player authorized to break/destroy on this reinforcement?
     * Member/owner always; ally only if the global share or the reinforcement's ally access allows it.
     */
    public static boolean isAuthorized(ReinforcedBlockData reinforced, Player player, TeamSavedData teams) {
        // The break rule has no public exception: a publicly accessible block still needs
        // membership or ally access to be broken. Allies are tested against
        // ALLIES_SHARE_REINFORCEMENTS.
        UUID playerId = player.getUUID();
        if (isMemberOrOwner(reinforced, playerId, teams)) return true;
        return alliesMayAccess(reinforced, playerId, teams, ReinforcementConfig.ALLIES_SHARE_REINFORCEMENTS);
    }

    /** Right-click authorization. Checks in order: public exception -> team -> ally. */
    public static boolean isInteractAuthorized(ReinforcedBlockData reinforced, Player player, TeamSavedData teams) {
        // Each of the three tests can only grant access, so the result is true if any of them
        // passes. The order lets the cheap public flag short-circuit the nation lookups.
        UUID playerId = player.getUUID();

        // Public exception: anyone can transact
        if (reinforced.isPublicAccessible()) return true;

        // Team rule: member or creator always authorized
        if (isMemberOrOwner(reinforced, playerId, teams)) return true;

        // Allied team: only if the server shares reinforcements with allies OR the reinforcement allows allies
        return alliesMayAccess(reinforced, playerId, teams, ReinforcementConfig.ALLIES_SHARE_REINFORCEMENTS);
    }

    /**
     * Chest access authorization. Separate from isInteractAuthorized since the global share rules
     * for containers (ALLIES_SHARE_CHESTS) may differ from other blocks (ALLIES_SHARE_REINFORCEMENTS).
     * Public exception: anyone can use the container.
     */
    public static boolean isChestAuthorized(ReinforcedBlockData reinforced, Player player, TeamSavedData teams) {
        // Same three tests as isInteractAuthorized; only the global ally switch differs.
        UUID playerId = player.getUUID();

        if (reinforced.isPublicAccessible()) return true;
        if (isMemberOrOwner(reinforced, playerId, teams)) return true;
        return alliesMayAccess(reinforced, playerId, teams, ReinforcementConfig.ALLIES_SHARE_CHESTS);
    }

    /** Member or owner/creator check. */
    public static boolean isMemberOrOwner(ReinforcedBlockData reinforced, UUID playerId, TeamSavedData teams) {
        // A nation-owned block stores the nation id as its owner, so the nation is fetched with
        // getTeam. A nation that no longer exists yields null and denies everyone through this
        // path.
        if (reinforced.isTeamOwner()) {
            Team team = teams.getTeam(reinforced.getOwner());
            return team != null && team.isMember(playerId);
        }
        // For a player-owned block, access goes to the owner and to anyone in the owner's current
        // nation. For example, if P owns a block and shares a nation with Q, Q passes. Once P
        // leaves, Q no longer passes unless the block was made nation-owned.
        if (reinforced.getOwner().equals(playerId)) return true;
        Team ownerTeam = teams.getTeamOf(reinforced.getOwner());
        return ownerTeam != null && ownerTeam.isMember(playerId);
    }

    /**
     * Ally access check: the player must be an ally of the owner, and either the configured global
     * share or the reinforcement's own ally access must allow it.
     */
    private static boolean alliesMayAccess(ReinforcedBlockData reinforced, UUID playerId,
                                           TeamSavedData teams, ModConfigSpec.BooleanValue globalShare) {
        // For example, with the global share off, an ally still passes if the block itself has
        // ally access set. A player who is not an ally never passes, whatever the flags say.
        if (!isAllyOfOwner(reinforced, playerId, teams)) return false;
        return globalShare.get() || reinforced.isAllyAccessible();
    }

    /** Is the player in a nation allied with the reinforcement owner's nation (when alliances are enabled)? */
    private static boolean isAllyOfOwner(ReinforcedBlockData reinforced, UUID playerId, TeamSavedData teams) {
        // With alliances disabled every ally test fails, so existing alliance records stop
        // granting access without being deleted.
        if (!ReinforcementConfig.ALLOW_ALLIANCES.get()) return false;
        Team ownerTeam;
        // The owner field holds a nation id or a player id depending on isTeamOwner, so the
        // owner's nation is resolved accordingly. A player owner with no nation has no allies.
        if (reinforced.isTeamOwner()) {
            ownerTeam = teams.getTeam(reinforced.getOwner());
        } else {
            ownerTeam = teams.getTeamOf(reinforced.getOwner());
        }
        if (ownerTeam == null) return false;
        // For a player with no nation, getTeamOf returns null, and that null is passed to
        // areAllied as is.
        return teams.areAllied(teams.getTeamOf(playerId), ownerTeam);
    }

    // ------------------------------------------------------------------ names

    private static String namesOf(MinecraftServer server, List<UUID> uuids) {
        // Null or empty lists print "(none)". Otherwise the names are joined with commas in list
        // order.
        if (uuids == null || uuids.isEmpty()) return "(none)";
        List<String> names = new ArrayList<>();
        for (UUID uuid : uuids) {
            names.add(playerName(server, uuid));
        }
        return String.join(", ", names);
    }

    private static String allianceNames(MinecraftServer server, TeamSavedData teams, Team team) {
        if (team.getAllies().isEmpty()) return "(none)";
        List<String> names = new ArrayList<>();
        for (UUID allyId : team.getAllies()) {
            // Ally ids whose nation no longer exists print as "?" instead of failing.
            Team ally = teams.getTeam(allyId);
            names.add(ally != null ? ally.getName() : "?");
        }
        return String.join(", ", names);
    }

    private static String playerName(MinecraftServer server, UUID uuid) {
        // Names are resolved in order: the online player, then the server's profile cache if
        // present, then a UUID prefix.
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        if (server.getProfileCache() != null) {
            Optional<GameProfile> profile = server.getProfileCache().get(uuid);
            if (profile.isPresent()) {
                return profile.get().getName();
            }
        }
        // The fallback is the first eight characters of the UUID string; for example, a UUID
        // beginning "0f8fad5b-" shows as "0f8fad5b".
        return uuid.toString().substring(0, 8);
    }
}
