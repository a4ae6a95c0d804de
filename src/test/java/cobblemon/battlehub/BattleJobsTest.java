/*
 * Runs whole battles on the fixture server by sending client packets and scripted steps such as
 * tick, win, quit, join and a player's slash command. It then reads what each player was sent
 * through lastPayload and said. It follows a match from the queue through lead choice, the turn
 * timer and the result. It also covers the stored stats after a reload, the rating and RP figures,
 * a duel invite that has expired, forfeits by leaving, distance or inactivity, a ranked
 * suspension, and quest progress. Between phases ServerFixture.clear is called so the checks read
 * only what followed it.
 */
package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import app.tournament.BattleManager;
import app.tournament.BattleSession;
import app.tournament.PlayerStatsManager;
import app.tournament.QueueManager;

import cobblemon.battlehub.database.DatabaseManager;
import cobblemon.battlehub.network.ArenaBattleTransitionPacket;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.MatchFoundPacket;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;
import cobblemon.battlehub.network.SendDuelInvitePacket;
import cobblemon.battlehub.network.SyncBattleTimerPacket;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.stats.PlayerStats;

import com.cobblemon.mod.common.Cobblemon;

import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A battle from the queue to what it leaves behind, on a server the test builds as integrated:
 * queue to battle, the result and its persistence, a duel invite's expiry, a disconnect and quests.
 * Each test uses players of its own.
 */
class BattleJobsTest {
    /**
     * Started once in start and shared by every test; only the players differ between tests.
     */
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("BattleJobsTest", false);
    }

    @Test
    void rankedAndCasualQueuesMatchStartByLeadsOrDeadlineAndEndByWin() {
        // Four players join two ladders in alternating order, so each pair can only come from
        // matching within its own ladder.
        fx.team("Alice", "Bob", "Carol", "Dave");
        ServerFixture.clear();
        fx.send("Alice", new JoinQueuePacket("singles_ranked", false));
        fx.send("Carol", new JoinQueuePacket("singles_50_casual", false));
        fx.send("Bob", new JoinQueuePacket("singles_ranked", false));
        fx.send("Dave", new JoinQueuePacket("singles_50_casual", false));
        fx.run("tick 2");
        assertEquals("Bob", ServerFixture.lastPayload("Alice", MatchFoundPacket.class).opponentName());
        assertEquals("Dave", ServerFixture.lastPayload("Carol", MatchFoundPacket.class).opponentName());
        // The transition packet sent to Bob names Alice and carries both full six-member teams.
        ArenaBattleTransitionPacket transition = ServerFixture.lastPayload("Bob", ArenaBattleTransitionPacket.class);
        assertEquals("Alice", transition.oppName());
        assertEquals(6, transition.selfTeam().size());
        assertEquals(6, transition.oppTeam().size());

        // Both casual players pick their leads: the battle starts with Carol's third slot in front.
        fx.send("Carol", new SelectArenaLeadPacket(List.of(2)));
        fx.send("Dave", new SelectArenaLeadPacket(List.of(0)));
        fx.run("tick 1");
        assertTrue(session("Carol").isStarted());
        assertEquals("Squirtle", Cobblemon.INSTANCE.getStorage().getParty(fx.player("Carol")).get(0).getSpecies().getName());
        assertFalse(session("Alice").isStarted(), "the ranked pair chose no leads");
        // With no leads picked, the ranked battle waits until a deadline that has passed within
        // 600 ticks.
        fx.run("tick 600");
        assertTrue(session("Alice").isStarted(), "the deadline starts it");

        ServerFixture.clear();
        // Twenty ticks into the started battle, Bob's timer is in phase 0 and shows between 1 and
        // 30 seconds.
        fx.run("tick 20");
        SyncBattleTimerPacket timer = ServerFixture.lastPayload("Bob", SyncBattleTimerPacket.class);
        assertEquals(0, timer.phase());
        assertTrue(timer.displaySeconds() > 0 && timer.displaySeconds() <= 30, timer.toString());

        fx.run("win Alice", "win Dave");
        // Both wins end their sessions, and a timer packet with phase -1 clears the display.
        for (String name : List.of("Alice", "Bob", "Carol", "Dave")) assertNull(session(name), name);
        assertEquals(-1, ServerFixture.lastPayload("Bob", SyncBattleTimerPacket.class).phase(), "the timer is cleared");
    }

    @Test
    void rankedResultChangesRatingAndHistoryPersistsAndReturnsThePlayers() {
        fx.team("Erin", "Finn");
        // Moves Erin to a known spot so the test can check that the battle sends her away and that
        // she is brought back to the same position.
        fx.player("Erin").method_5814(12.5, 70, -5.5);
        class_243 before = fx.player("Erin").method_19538();
        fx.startBattle("Erin", "Finn", "singles_ranked");
        assertNotEquals(before, fx.player("Erin").method_19538(), "in the arena");

        ServerFixture.clear();
        fx.run("win Erin");
        PostMatchResultsPacket won = ServerFixture.lastPayload("Erin", PostMatchResultsPacket.class);
        PostMatchResultsPacket lost = ServerFixture.lastPayload("Finn", PostMatchResultsPacket.class);
        assertTrue(won.victory() && won.ranked());
        // Both players are new: the raw Glicko gain of about 162.31 times 1.4 and 1.3 is about
        // 295.4, rounded to 295 RP.
        assertEquals(List.of(0, 295, 295, 1), List.of(won.ratingBefore(), won.ratingAfter(), won.ratingDelta(), won.wins()));
        assertFalse(lost.victory());
        // Finn's delta of -295 is kept, but his RP stays clamped at 0.
        assertEquals(List.of(0, -295, 1, "Erin"), List.of(lost.ratingAfter(), lost.ratingDelta(), lost.losses(), lost.opponentName()));
        assertTrue(ServerFixture.said("Erin").contains("VICTORY! RP: 295 (+295) [Ranked Singles Lv. 50]"));
        assertEquals(before, fx.player("Erin").method_19538(), "back where she was");

        // Restart the stats: forget them and load them again from the database.
        ServerFixture.awaitSaves();
        // Clears the in-memory stats only after the pending saves finish, so the reload from the
        // database sees what the match wrote.
        PlayerStatsManager.getInstance().statsByUuid.clear();
        PlayerStatsManager.getInstance().init(fx.server);
        PlayerStats erin = PlayerStatsManager.getInstance().findStats(uuid("Erin"));
        assertEquals(List.of(295, 1, 0), List.of(erin.getRankedRating("singles_ranked"), erin.getRankedWins("singles_ranked"),
                erin.getRankedLosses("singles_ranked")));
        // The hidden rating matches the reference case of 1500 against 1500 with deviation 350, a
        // gain to 1662.31.
        assertEquals(1662.31, erin.getOrCreateRankedLadderStats("singles_ranked").getRating(), 0.01);
        assertEquals("Finn", erin.getRecentMatches().get(0).getOpponentName());
        assertEquals(295, erin.getRecentMatches().get(0).getRatingDelta());
        assertEquals(1, PlayerStatsManager.getInstance().findStats(uuid("Finn")).getRankedLosses("singles_ranked"));
        // The raw stored JSON for Finn also records Erin as his opponent.
        assertTrue(DatabaseManager.loadData("player_stats", uuid("Finn").toString()).contains("\"opponentName\": \"Erin\""));
    }

    @Test
    void anInviteOlderThanItsWindowHasExpired() {
        fx.run("join Gus", "join Hana");
        fx.send("Gus", new SendDuelInvitePacket("Hana", "singles_50_casual"));
        // Moves the stored invite time 31 seconds back, past the window, without waiting in real
        // time.
        BattleManager.duelInviteTimes.computeIfPresent("gus:hana", (key, atMs) -> atMs - 31_000);
        ServerFixture.clear();
        // The accept comes as Hana's own command, and the expired invite gets the refusal and no
        // session.
        fx.run("Hana: /bh accept Gus singles_50_casual");
        assertTrue(ServerFixture.said("Hana").contains("Challenge expired or player is offline."));
        assertNull(session("Hana"));
    }

    @Test
    void leaverOfAStartedBattleLosesAndTheOpponentWins() {
        fx.team("Ivy", "Jon");
        fx.startBattle("Ivy", "Jon", "singles_ranked");
        ServerFixture.clear();
        // Quitting during a started ranked battle counts as a loss for Ivy and a win for Jon in
        // the stored stats.
        fx.run("quit Ivy");
        assertTrue(ServerFixture.lastPayload("Jon", PostMatchResultsPacket.class).victory());
        assertTrue(ServerFixture.said("Jon").contains("VICTORY!"));
        PlayerStatsManager stats = PlayerStatsManager.getInstance();
        assertEquals(1, stats.findStats(uuid("Jon")).getRankedWins("singles_ranked"));
        assertEquals(1, stats.findStats(uuid("Ivy")).getRankedLosses("singles_ranked"));
        assertNull(session("Jon"));

        // Fleeing more than 100 blocks from the arena's centre is the same forfeit.
        fx.team("Kit", "Lee");
        fx.startBattle("Kit", "Lee", "singles_ranked");
        ServerFixture.clear();
        // Moves Kit away from the arena; on the next tick the boundary check forfeits the match
        // for her.
        fx.player("Kit").method_5814(0, 70, 0);
        fx.run("tick 1");
        assertTrue(ServerFixture.said("Kit").contains("You fled the battle boundaries and forfeited the match!"));
        assertTrue(ServerFixture.lastPayload("Lee", PostMatchResultsPacket.class).victory());
        assertEquals(1, stats.findStats(uuid("Lee")).getRankedWins("singles_ranked"));
        assertEquals(1, stats.findStats(uuid("Kit")).getRankedLosses("singles_ranked"));
        assertNull(session("Lee"));
    }

    /** Three ranked losses in a row by inactivity (the first queued is the first to time out). */
    @Test
    void threeRankedForfeitsInARowSuspendTheLeaverFromRankedQueues() {
        fx.team("Pam", "Quy", "Ray", "Sam");
        for (String opponent : List.of("Quy", "Ray", "Sam")) {
            fx.startBattle("Pam", opponent, "singles_ranked");
            ServerFixture.clear();
            // 3200 ticks with no actions is long enough for an inactivity loss; the javadoc
            // explains why Pam is always the one who times out.
            fx.run("tick 3200");
            assertTrue(ServerFixture.said("Pam").contains("You lost by W.O. (Inactivity)!"), opponent);
            assertTrue(ServerFixture.lastPayload(opponent, PostMatchResultsPacket.class).victory());
        }
        // The suspension message follows the third forfeit in a row.
        assertTrue(ServerFixture.said("Pam").contains("You have been suspended from Ranked queues for 2 hours"));
        ServerFixture.clear();
        fx.send("Pam", new JoinQueuePacket("singles_ranked", false));
        // A ranked join is refused while Pam is suspended, and she is left out of the queue.
        assertTrue(ServerFixture.said("Pam").contains("You are temporarily banned from Ranked queues"));
        assertFalse(QueueManager.getInstance().isQueued(fx.player("Pam")));
        fx.send("Pam", new JoinQueuePacket("singles_50_casual", false));
        assertTrue(QueueManager.getInstance().isQueued(fx.player("Pam")), "casual stays open");
        // Takes Pam out of the casual queue so she is not matched later.
        QueueManager.getInstance().dequeue(fx.player("Pam"), false);
    }

    @Test
    void aFinishedBattleAdvancesTheQuestsShownByCommand() {
        fx.team("Noa", "Oli");
        for (String name : List.of("Noa", "Oli")) {
            // Fixes each player's daily and weekly quests so the expected progress lines are
            // known.
            var progress = QuestManager.getInstance().getProgress(fx.player(name));
            progress.setDailyQuestIds(List.of("daily_01", "daily_03"));
            progress.setWeeklyQuestIds(List.of("weekly_07"));
        }
        fx.startBattle("Noa", "Oli", "singles_50_casual");
        fx.run("win Noa");
        ServerFixture.clear();
        fx.run("Oli: /bh quests");
        // One finished casual match completes First Step and advances Casual Training and Meta
        // Tester by one each, for the loser as well.
        assertTrue(ServerFixture.said("Oli").contains("First Step (1/1) — Participate in 1 match in any queue. [Completed! Open interface to claim]"));
        assertTrue(ServerFixture.said("Oli").contains("Casual Training (1/2)"));
        assertTrue(ServerFixture.said("Oli").contains("Meta Tester (1/20)"));
    }

    static BattleSession session(String name) {
        class_3222 player = fx.player(name);
        // Returns null when the player is offline, as after a quit, and otherwise the player's
        // current battle, which is null once it has ended.
        return player == null ? null : BattleManager.getInstance().getBattleOfPlayer(player);
    }

    static UUID uuid(String name) {
        // Derives the offline-mode UUID from the name, so stats can be looked up after the player
        // has left.
        return class_3324.offlineUuid(name);
    }
}
