/*
 * Drives the /nation command through cmd, which returns the last chat message the player got, and
 * checks both those replies and the resulting TeamSavedData state. Four players join before every
 * test, and the nation helper creates a nation and has each member invited and joined. The tests
 * cover creation, renaming, invitations and the member limit, roles, alliances, leaving and
 * disbanding together with who owns reinforced blocks, info output, the per-nation leave setting
 * and operator-only admin commands.
 */
package com.cynolor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynolor.config.ReinforcementConfig;
import com.cynolor.data.Team;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NationTest extends ModTest {

    /**
     * The shared reply for actions only the leader may take.
     */
    private static final String NOT_LEADER = "Only the nation leader can do this.";

    ServerPlayer alice;
    ServerPlayer bob;
    ServerPlayer carol;
    ServerPlayer dave;

    /**
     * Runs before every test, so each test starts with the same four players and no nations.
     */
    @BeforeEach
    void players() {
        alice = join("Alice");
        bob = join("Bob");
        carol = join("Carol");
        dave = join("Dave");
    }

    @Test
    void createRefusesMembersTakenNamesAndLongNames() {
        assertEquals("Nation 'Alpha' created. You are the leader.", cmd(alice, "/nation create Alpha"));
        assertEquals("You are already in a nation.", cmd(alice, "/nation create Other"));
        // The name check ignores case: "alpha" clashes with "Alpha".
        assertEquals("A nation with that name already exists.", cmd(bob, "/nation create alpha"));
        // 25 characters is one over the default maximum of 24.
        assertEquals("Nation name is too long (max 24 characters).", cmd(bob, "/nation create " + "B".repeat(25)));
        // None of the refused creates left Bob in a team.
        assertNull(teams().getTeamOf(bob.getUUID()));
    }

    @Test
    void renameIsForTheLeaderAndMovesTheName() {
        nation(alice, "Alpha", bob);
        nation(carol, "Gamma");
        // Bob is a plain member here, so renaming is refused.
        assertEquals(NOT_LEADER, cmd(bob, "/nation rename Beta"));
        assertEquals("A nation with that name already exists.", cmd(alice, "/nation rename Gamma"));
        assertEquals("Nation name is too long (max 24 characters).", cmd(alice, "/nation rename " + "B".repeat(25)));
        assertEquals("Nation 'Alpha' renamed to 'Beta'.", cmd(alice, "/nation rename Beta"));

        // After the rename the old name is free: Beta still needs an invitation, Alpha no longer
        // exists, and Dave can found a new Alpha.
        assertEquals("You have not been invited to nation 'Beta'.", cmd(dave, "/nation join Beta"));
        assertEquals("No nation named 'Alpha' exists.", cmd(dave, "/nation join Alpha"));
        assertEquals("Nation 'Alpha' created. You are the leader.", cmd(dave, "/nation create Alpha"));
    }

    @Test
    void invitationsAreJoinedOrDeclinedAndRespectTheLimit() {
        nation(alice, "Alpha");
        assertEquals("You have not been invited to nation 'Alpha'.", cmd(bob, "/nation join Alpha"));
        cmd(alice, "/nation add Bob");
        // The invitation goes to Bob, so it is read from his messages rather than from Alice's
        // reply.
        assertEquals("You have been invited to join nation 'Alpha'. Use /nation join Alpha to accept, or /nation decline Alpha to decline.", last(bob));
        assertEquals("You joined nation 'Alpha'.", cmd(bob, "/nation join Alpha"));
        assertTrue(teams().getTeamByName("Alpha").isMember(bob.getUUID()));
        assertEquals("Bob is already a member of this nation.", cmd(alice, "/nation add Bob"));
        assertEquals("You are already in a nation.", cmd(bob, "/nation join Alpha"));

        cmd(alice, "/nation add Carol");
        assertEquals("You declined the invitation to join nation 'Alpha'.", cmd(carol, "/nation decline Alpha"));
        // Declining removes the invitation, so a later join is refused.
        assertEquals("You have not been invited to nation 'Alpha'.", cmd(carol, "/nation join Alpha"));

        // The limit counts the leader: Alice plus Bob is 2, so Dave's join is refused even though
        // the add succeeded.
        ReinforcementConfig.MAX_MEMBERS_PER_TEAM.set(2);
        cmd(alice, "/nation add Dave");
        assertEquals("Nation 'Alpha' is full (max 2 players).", cmd(dave, "/nation join Alpha"));
        // The unknown-player reply comes from the player argument, before the subcommand runs.
        assertEquals("No player was found", cmd(alice, "/nation add Nobody"));
    }

    @Test
    void kickIsForLeadersAndCoLeadersAndHandsBlocksToTheNation() {
        nation(alice, "Alpha", bob, carol, dave);
        // Bob becomes co-leader and so may kick; Carol stays a plain member.
        cmd(alice, "/nation promote Bob");
        // Dave's block is reinforced while he is still a member.
        BlockPos davesBlock = reinforced(dave, 0, 64, 0, Items.IRON_INGOT);
        assertEquals("Only the nation leader or a co-leader can do this.", cmd(carol, "/nation kick Dave"));
        assertEquals("Kicked Dave from nation 'Alpha'.", cmd(bob, "/nation kick Dave"));
        assertEquals("You were kicked from nation 'Alpha'.", last(dave));
        Team alpha = teams().getTeamByName("Alpha");
        assertFalse(alpha.isMember(dave.getUUID()));
        // With the default setting, a kicked member's block passes to the nation, which becomes
        // its owner by team id.
        assertTrue(data(davesBlock).isTeamOwner());
        assertEquals(alpha.getId(), data(davesBlock).getOwner());

        // Not even a co-leader can kick the leader.
        assertEquals("You cannot kick the leader. Leader can use /nation leave to disband the nation.", cmd(bob, "/nation kick Alice"));
        cmd(alice, "/nation promote Carol");
        // "remove" acts as kick; a co-leader may not remove another co-leader, only the leader
        // may.
        assertEquals("Only the nation leader can kick a co-leader.", cmd(bob, "/nation remove Carol"));
        assertEquals("Kicked Carol from nation 'Alpha'.", cmd(alice, "/nation remove Carol"));
        // Dave was already kicked above.
        assertEquals("Dave is not a member of this nation.", cmd(alice, "/nation kick Dave"));
    }

    @Test
    void promoteAndDemoteAreForTheLeader() {
        nation(alice, "Alpha", bob, carol);
        assertEquals(NOT_LEADER, cmd(bob, "/nation promote Carol"));
        assertEquals("Promoted Bob to co-leader of nation 'Alpha'.", cmd(alice, "/nation promote Bob"));
        assertTrue(teams().getTeamByName("Alpha").isCoLeader(bob.getUUID()));
        assertEquals("Bob is already a co-leader.", cmd(alice, "/nation promote Bob"));
        // A co-leader cannot demote, not even himself.
        assertEquals(NOT_LEADER, cmd(bob, "/nation demote Bob"));
        assertEquals("Demoted Bob to member of nation 'Alpha'.", cmd(alice, "/nation demote Bob"));
        assertEquals("Bob is not a co-leader of this nation.", cmd(alice, "/nation demote Bob"));
        assertEquals("Dave is not a member of this nation.", cmd(alice, "/nation promote Dave"));
    }

    @Test
    void alliancesAreMutualByConsentAndCanBeDisabled() {
        nation(alice, "Alpha");
        nation(bob, "Beta");
        // ally takes a player name and targets that player's nation; the first side only makes an
        // offer.
        assertEquals("Nation 'Alpha' offered an alliance to nation 'Beta'. It holds once that nation allies back.",
                cmd(alice, "/nation ally Bob"));
        Team alpha = teams().getTeamByName("Alpha");
        Team beta = teams().getTeamByName("Beta");
        // The offer alone sets no alliance in either direction.
        assertFalse(beta.isAlly(alpha.getId()) || teams().areAllied(alpha, beta));
        // Allying back completes it, and then both sides list each other.
        assertEquals("Nation 'Beta' is now allied with nation 'Alpha'.", cmd(bob, "/nation ally Alice"));
        assertTrue(alpha.isAlly(beta.getId()) && beta.isAlly(alpha.getId()));
        assertEquals("You are already allied with nation 'Beta'.", cmd(alice, "/nation ally Bob"));
        // The target player must be in a nation.
        assertEquals("Carol is not in a nation.", cmd(alice, "/nation ally Carol"));
        // Either side can end the alliance, and doing so clears it on both sides.
        assertEquals("Nation 'Beta' is no longer allied with nation 'Alpha'.", cmd(bob, "/nation unally Alice"));
        assertFalse(alpha.isAlly(beta.getId()) || beta.isAlly(alpha.getId()));

        ReinforcementConfig.ALLOW_ALLIANCES.set(false);
        // With alliances turned off in the config, new offers are refused.
        assertEquals("Alliances are disabled on this server.", cmd(alice, "/nation ally Bob"));
    }

    @Test
    void aMemberLeavesWithBlocksToTheNationAndTheLeaderLeavingDisbands() {
        nation(alice, "Alpha", bob, carol);
        nation(dave, "Delta");
        // Alpha and Delta are mutually allied, and Eve is invited but has not joined, so the
        // disband below can be seen clearing both.
        cmd(alice, "/nation ally Dave");
        cmd(dave, "/nation ally Alice");
        ServerPlayer eve = join("Eve");
        cmd(alice, "/nation add Eve");
        BlockPos bobsBlock = reinforced(bob, 0, 64, 0, Items.IRON_INGOT);
        Team alpha = teams().getTeamByName("Alpha");

        assertEquals("You left nation 'Alpha'.", cmd(bob, "/nation leave"));
        assertEquals("Bob left nation 'Alpha'.", last(alice));
        // By default a leaving member's block stays with the nation.
        assertEquals(alpha.getId(), data(bobsBlock).getOwner());

        // The leader leaving disbands the nation; below, the team is gone, Bob's block returns to
        // him, Delta's ally list is emptied and Eve's invitation is removed.
        cmd(alice, "/nation leave");
        assertEquals("Nation 'Alpha' disbanded. Reinforced blocks return to their original owners.", last(alice));
        assertEquals("Nation 'Alpha' was disbanded.", last(carol));
        assertNull(teams().getTeam(alpha.getId()));
        assertFalse(data(bobsBlock).isTeamOwner());
        assertEquals(bob.getUUID(), data(bobsBlock).getOwner());
        assertTrue(teams().getTeamByName("Delta").getAllies().isEmpty());
        assertFalse(teams().hasInvite(eve.getUUID(), alpha.getId()));
    }

    @Test
    void infoListsTheNation() {
        assertEquals("You are not in a nation.", cmd(alice, "/nation info"));
        nation(alice, "Alpha", bob, carol);
        cmd(alice, "/nation promote Carol");
        // Read by Bob, a plain member: the leader, co-leaders and members are listed apart, and
        // the last line shows that leaveBlocksToPlayer defaults to false.
        assertEquals("Nation: Alpha\nLeader: Alice\nCo-leaders: Carol\nMembers: Bob\nAllies: (none)"
                + "\nOn leave, reinforced blocks stay with the player: false", cmd(bob, "/nation info"));
    }

    @Test
    void leaveBlocksToPlayerKeepsALeavingMembersBlocksTheirs() {
        nation(alice, "Alpha", bob);
        BlockPos bobsBlock = reinforced(bob, 0, 64, 0, Items.IRON_INGOT);
        // Bob is a plain member and is refused; the reply names co-leaders as allowed as well.
        assertEquals("Only the nation leader or a co-leader can do this.", cmd(bob, "/nation set leaveBlocksToPlayer true"));
        assertEquals("Nation 'Alpha' now keeps reinforced blocks when a member leaves.", cmd(alice, "/nation set leaveBlocksToPlayer true"));
        cmd(bob, "/nation leave");
        // With the setting on, Bob's block stays his when he leaves.
        assertFalse(data(bobsBlock).isTeamOwner());
        assertEquals(bob.getUUID(), data(bobsBlock).getOwner());
    }

    @Test
    void nationAlonePrintsTheUsage() {
        // A bare /nation prints the usage line.
        assertTrue(cmd(alice, "/nation").startsWith("Usage: /nation create <name> | rename <name> | add <player>"));
        // An unknown subcommand gets the dispatcher's own error.
        assertEquals("Unknown or incomplete command: nation frobnicate", cmd(alice, "/nation frobnicate"));
    }

    @Test
    void adminCommandsAreForOperatorsOnly() {
        nation(alice, "Alpha", bob);
        assertEquals("You need to be an operator to use admin commands.", cmd(carol, "/nation admin list"));
        // Permission level 4 makes Carol an operator, so admin commands are allowed.
        carol.setPermissionLevel(4);
        // Members counts only Bob; the leader is listed separately.
        assertEquals("Nations (1):\nAlpha - Leader: Alice - Co-leaders: 0 - Members: 1 - Allies: 0", cmd(carol, "/nation admin list"));
        assertTrue(cmd(carol, "/nation admin info Alpha").startsWith("Nation: Alpha\nLeader: Alice\n"));
        assertEquals("No nation named 'Nope' exists.", cmd(carol, "/nation admin info Nope"));
        // Admin removal disbands the nation just as the leader leaving does, and members are told.
        cmd(carol, "/nation admin remove Alpha");
        assertEquals("Nation 'Alpha' was disbanded.", last(bob));
        assertEquals("There are no nations on this server.", cmd(carol, "/nation admin list"));
    }
}
