package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import app.tournament.BattleManager;
import app.tournament.BattleSession;
import app.tournament.PlayerStatsManager;
import app.tournament.QueueManager;

import cobblemon.battlehub.database.DatabaseManager;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.ArenaBattleTransitionPacket;
import cobblemon.battlehub.network.ClaimQuestRewardPacket;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.MatchFoundPacket;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.network.QueueErrorPacket;
import cobblemon.battlehub.network.QueueStatusPacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;
import cobblemon.battlehub.network.SyncBattleTimerPacket;
import cobblemon.battlehub.network.SyncQuestDataPacket;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.stats.PlayerStats;

import com.cobblemon.mod.common.Cobblemon;

import net.impactdev.impactor.api.economy.EconomyService;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A battle from the queue to what it leaves behind, on a server the test builds as integrated:
 * queue to battle, the result and its persistence, duels, a disconnect, team validation and quests.
 * Each test uses players of its own.
 */
class BattleJobsTest {
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("BattleJobsTest", false);
    }

    @Test
    void rankedAndCasualQueuesMatchStartByLeadsOrDeadlineAndEndByWin() {
        fx.team("Alice", "Bob", "Carol", "Dave");
        ServerFixture.clear();
        queue("Alice", "singles_ranked");
        queue("Carol", "singles_50_casual");
        queue("Bob", "singles_ranked");
        queue("Dave", "singles_50_casual");
        fx.run("tick 2");
        assertEquals("Bob", ServerFixture.lastPayload("Alice", MatchFoundPacket.class).opponentName());
        assertEquals("Dave", ServerFixture.lastPayload("Carol", MatchFoundPacket.class).opponentName());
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
        fx.run("tick 600");
        assertTrue(session("Alice").isStarted(), "the deadline starts it");

        ServerFixture.clear();
        fx.run("tick 20");
        SyncBattleTimerPacket timer = ServerFixture.lastPayload("Bob", SyncBattleTimerPacket.class);
        assertEquals(0, timer.phase());
        assertTrue(timer.displaySeconds() > 0 && timer.displaySeconds() <= 30, timer.toString());

        fx.run("win Alice", "win Dave");
        for (String name : List.of("Alice", "Bob", "Carol", "Dave")) assertNull(session(name), name);
        assertEquals(-1, ServerFixture.lastPayload("Bob", SyncBattleTimerPacket.class).phase(), "the timer is cleared");
    }

    @Test
    void rankedResultChangesRatingAndHistoryPersistsAndReturnsThePlayers() {
        fx.team("Erin", "Finn");
        fx.player("Erin").method_5814(12.5, 70, -5.5);
        class_243 before = fx.player("Erin").method_19538();
        fx.startBattle("Erin", "Finn", "singles_ranked");
        assertNotEquals(before, fx.player("Erin").method_19538(), "in the arena");

        ServerFixture.clear();
        fx.run("win Erin");
        PostMatchResultsPacket won = ServerFixture.lastPayload("Erin", PostMatchResultsPacket.class);
        PostMatchResultsPacket lost = ServerFixture.lastPayload("Finn", PostMatchResultsPacket.class);
        assertTrue(won.victory() && won.ranked());
        assertEquals(List.of(0, 295, 295, 1), List.of(won.ratingBefore(), won.ratingAfter(), won.ratingDelta(), won.wins()));
        assertFalse(lost.victory());
        assertEquals(List.of(0, -295, 1, "Erin"), List.of(lost.ratingAfter(), lost.ratingDelta(), lost.losses(), lost.opponentName()));
        assertTrue(ServerFixture.said("Erin").contains("VICTORY! RP: 295 (+295) [Ranked Singles Lv. 50]"));
        assertEquals(before, fx.player("Erin").method_19538(), "back where she was");

        // Restart the stats: forget them and load them again from the database.
        ServerFixture.awaitSaves();
        PlayerStatsManager.getInstance().statsByUuid.clear();
        PlayerStatsManager.getInstance().init(fx.server);
        PlayerStats erin = PlayerStatsManager.getInstance().findStats(uuid("Erin"));
        assertEquals(List.of(295, 1, 0), List.of(erin.getRankedRating("singles_ranked"), erin.getRankedWins("singles_ranked"),
                erin.getRankedLosses("singles_ranked")));
        assertEquals(1662.31, erin.getOrCreateRankedLadderStats("singles_ranked").getRating(), 0.01);
        assertEquals("Finn", erin.getRecentMatches().get(0).getOpponentName());
        assertEquals(295, erin.getRecentMatches().get(0).getRatingDelta());
        assertEquals(1, PlayerStatsManager.getInstance().findStats(uuid("Finn")).getRankedLosses("singles_ranked"));
        assertTrue(DatabaseManager.loadData("player_stats", uuid("Finn").toString()).contains("\"opponentName\": \"Erin\""));
    }

    @Test
    void duelAcceptStartsDenyTellsBothAndAnOldInviteHasExpired() {
        fx.team("Gus", "Hana");
        ServerFixture.clear();
        invite("Gus", "Hana", System.currentTimeMillis());
        fx.run("Hana: /bh deny Gus singles_50_casual");
        assertTrue(ServerFixture.said("Gus").contains("Hana declined your duel."));
        assertTrue(ServerFixture.said("Hana").contains("You declined the duel."));

        invite("Gus", "Hana", System.currentTimeMillis() - 31_000);
        fx.run("Hana: /bh accept Gus singles_50_casual");
        assertTrue(ServerFixture.said("Hana").contains("Challenge expired or player is offline."));
        assertNull(session("Hana"));

        invite("Gus", "Hana", System.currentTimeMillis());
        fx.run("Hana: /bh accept Gus singles_50_casual");
        assertTrue(ServerFixture.said("Hana").contains("Duel accepted!"));
        assertEquals("Hana", ServerFixture.lastPayload("Gus", ArenaBattleTransitionPacket.class).oppName());
        assertEquals("singles_50_casual", session("Gus").getLadder().getId());
        assertFalse(session("Gus").isRanked());
    }

    @Test
    void leaverOfAStartedBattleLosesAndTheOpponentWins() {
        fx.team("Ivy", "Jon");
        fx.startBattle("Ivy", "Jon", "singles_ranked");
        ServerFixture.clear();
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
            fx.run("tick 3200");
            assertTrue(ServerFixture.said("Pam").contains("You lost by W.O. (Inactivity)!"), opponent);
            assertTrue(ServerFixture.lastPayload(opponent, PostMatchResultsPacket.class).victory());
        }
        assertTrue(ServerFixture.said("Pam").contains("You have been suspended from Ranked queues for 2 hours"));
        ServerFixture.clear();
        queue("Pam", "singles_ranked");
        assertTrue(ServerFixture.said("Pam").contains("You are temporarily banned from Ranked queues"));
        assertFalse(QueueManager.getInstance().isQueued(fx.player("Pam")));
        queue("Pam", "singles_50_casual");
        assertTrue(QueueManager.getInstance().isQueued(fx.player("Pam")), "casual stays open");
        QueueManager.getInstance().dequeue(fx.player("Pam"), false);
    }

    @Test
    void aTeamThatBreaksTheLadderOrABanPresetIsRefusedWithTheValidatorsMessage() {
        fx.run("join Kai");
        for (String species : ServerFixture.TEAM.subList(0, 5)) fx.run("give Kai " + species + " level=50");
        assertRefused("singles_50_casual", "Your team must have exactly 6 Pokémon.");
        fx.run("give Kai mewtwo level=50");
        assertRefused("singles_ranked", "The Pokémon Mewtwo is not allowed.");
        assertRefused("monotype_50_casual", "Monotype Rules: All your Pokémon must share at least one common type.");
        ServerFixture.clear();
        fx.send("Kai", new JoinQueuePacket("singles_50_casual", false));
        assertTrue(ServerFixture.lastPayload("Kai", QueueStatusPacket.class).inQueue());
        QueueManager.getInstance().dequeue(fx.player("Kai"), false);
    }

    @Test
    void aFinishedBattleAdvancesQuestsShownByCommandAndAClaimPaysOnce() {
        fx.team("Noa", "Oli");
        for (String name : List.of("Noa", "Oli")) {
            var progress = QuestManager.getInstance().getProgress(fx.player(name));
            progress.setDailyQuestIds(List.of("daily_01", "daily_03"));
            progress.setWeeklyQuestIds(List.of("weekly_07"));
        }
        fx.startBattle("Noa", "Oli", "singles_50_casual");
        fx.run("win Noa");
        ServerFixture.clear();
        fx.run("Oli: /bh quests");
        assertTrue(ServerFixture.said("Oli").contains("First Step (1/1) — Participate in 1 match in any queue. [Completed! Open interface to claim]"));
        assertTrue(ServerFixture.said("Oli").contains("Casual Training (1/2)"));
        assertTrue(ServerFixture.said("Oli").contains("Meta Tester (1/20)"));

        ServerFixture.clear();
        fx.send("Oli", new ClaimQuestRewardPacket("daily_01"));
        assertTrue(ServerFixture.said("Oli").contains("Reward Claimed! First Step → 50 Dollars"));
        assertEquals(0, new BigDecimal(50).compareTo(EconomyService.instance().account(fx.player("Oli").method_5667()).join().balance()),
                "the reward command pays from the console");
        assertTrue(ServerFixture.lastPayload("Oli", SyncQuestDataPacket.class).dailyQuests().get(0).claimed());
        fx.run("quit Oli", "join Oli");
        ServerFixture.clear();
        fx.send("Oli", new ClaimQuestRewardPacket("daily_01"));
        fx.send("Oli", new ClaimQuestRewardPacket("daily_03"));
        assertEquals(2, ServerFixture.lines().stream().filter(l -> l.startsWith("[to Oli]") && l.contains("Quest not found or already claimed")).count());
        assertFalse(ServerFixture.lines().stream().anyMatch(l -> l.contains("eco deposit")));
    }

    private void assertRefused(String ladder, String message) {
        ServerFixture.clear();
        fx.send("Kai", new JoinQueuePacket(ladder, false));
        QueueErrorPacket error = ServerFixture.lastPayload("Kai", QueueErrorPacket.class);
        assertNotNull(error, ladder);
        assertEquals(message, error.errorMessage());
        assertFalse(QueueManager.getInstance().isQueued(fx.player("Kai")));
    }

    /** Joins the queue as the join-queue payload does. */
    static void queue(String name, String ladderId) {
        QueueManager.getInstance().enqueue(fx.player(name), Ladder.byId(ladderId), false);
        fx.server.runTasks();
    }

    /** An invite as the duel-invite payload stores it. */
    static void invite(String inviter, String target, long atMs) {
        BattleManager.lastUsedByKey.put((inviter + ":" + target).toLowerCase(java.util.Locale.ROOT), atMs);
    }

    static BattleSession session(String name) {
        class_3222 player = fx.player(name);
        return player == null ? null : BattleManager.getInstance().getBattleOfPlayer(player);
    }

    static UUID uuid(String name) {
        return class_3324.offlineUuid(name);
    }
}
