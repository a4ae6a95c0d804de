/*
 * Checks how the queue pairs players at two levels: bare QueueEntry objects for the search range
 * and matchability rules, and whole matching passes on a fixture server driven by scripted ticks.
 * The server is started once and shared by every test, so each test brings in players of its own
 * through fx.team and clears the captured output before the phase it inspects. Pairings are read
 * back from the last MatchFoundPacket each player was sent.
 */
package app.tournament;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import cobblemon.battlehub.ServerFixture;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.MatchFoundPacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Who the queue pairs: the rating range of an entry, and the rules of a matching pass. */
class QueueMatchingTest {
    /**
     * Shared by all tests in the class and set once in start, so queue and battle state can carry
     * over between tests unless a test removes it.
     */
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("QueueMatchingTest", false);
    }

    @Test
    void rangeStartsAtTheDeviationGrowsWithWaitingUpToFiveHundredAndTheNarrowerApplies() {
        // The range starts at the entry's deviation: 350 for wide and 200 for narrow, whose rating
        // is 400 higher.
        QueueEntry wide = entry(1500, 350, true);
        QueueEntry narrow = entry(1900, 200, true);
        assertEquals(350, wide.getSearchRange());
        assertFalse(wide.isMatchableWith(narrow), "400 apart, ranges 350 and 200");
        // The range grows by 100 for each full 600 ticks of waiting: 1199 ticks is one step, so
        // 200 + 100 = 300; 1200 ticks is two steps, giving 400.
        narrow.updateWaitSteps(1199, 0);
        assertEquals(300, narrow.getSearchRange(), "one step per 600 ticks");
        assertFalse(narrow.isMatchableWith(wide));
        narrow.updateWaitSteps(1200, 0);
        assertEquals(400, narrow.getSearchRange());
        // The narrower of the two ranges decides, so narrow's 400 is cut to wide's 350, which is
        // still short of the 400 gap.
        assertFalse(narrow.isMatchableWith(wide), "now the other's 350 is the narrower");
        wide.updateWaitSteps(600, 0);
        // Wide's one step gives 450 and narrow's range is 400; the narrower 400 equals the gap, so
        // a gap exactly at the range still matches.
        assertTrue(narrow.isMatchableWith(wide) && wide.isMatchableWith(narrow));
        narrow.updateWaitSteps(600, 0);
        // A shorter wait than already recorded leaves the step count at two.
        assertEquals(400, narrow.getSearchRange(), "the steps never go down");
        wide.updateWaitSteps(6000, 0);
        // 6000 ticks is ten steps, 350 + 1000, held to the cap of 500.
        assertEquals(500, wide.getSearchRange(), "capped");
        // The new entry's own range is 350, below the 501 gap, so it refuses even though wide's
        // range is 500.
        assertFalse(wide.isMatchableWith(entry(2001, 350, true)));
        assertTrue(wide.isMatchableWith(entry(1500, 350, true)));
        assertFalse(wide.isMatchableWith(entry(1500, 350, false)), "ranked and casual never meet");
    }

    @Test
    void aPassPairsOnlyTheSameLadderAndNotTheSamePairAgainAndWidensWithTheWait() {
        fx.team("Ann", "Ben", "Cat", "Dan", "Eli", "Fay", "Gil");
        ServerFixture.clear();
        // The joins alternate between two ladders, so a match can only come from pairing within
        // the same ladder rather than from queue order alone.
        queue("Ann", "singles_50_casual");
        queue("Ben", "doubles_50_casual");
        queue("Cat", "singles_50_casual");
        queue("Dan", "doubles_50_casual");
        fx.run("tick 1");
        assertEquals("Cat", opponent("Ann"));
        assertEquals("Dan", opponent("Ben"));

        // Ann and Cat have just played: the anti-trading cooldown keeps them apart, Eli comes in.
        fx.send("Ann", new SelectArenaLeadPacket(List.of(0)));
        fx.send("Cat", new SelectArenaLeadPacket(List.of(0)));
        // Both leads are picked before the tick, so the battle starts and then ends with Ann's
        // win; this gives Ann and Cat a recent match.
        fx.run("tick 1", "win Ann");
        ServerFixture.clear();
        queue("Ann", "singles_50_casual");
        queue("Cat", "singles_50_casual");
        fx.run("tick 1");
        // With only Ann and Cat in the queue, the cooldown leaves Ann unpaired.
        assertNull(opponent("Ann"));
        queue("Eli", "singles_50_casual");
        fx.run("tick 1");
        // Ann joined before Cat, so Ann is paired with Eli and Cat is left without an opponent.
        assertEquals("Eli", opponent("Ann"), "the first joiner picks first");
        assertNull(opponent("Cat"));
        // Cat is removed so she is not left waiting in the casual queue for the later phases of
        // this test.
        QueueManager.getInstance().dequeue(fx.player("Cat"), false);

        // Ben is still in his battle with Dan: no session can be made, so both are told and dropped.
        queue("Ben", "singles_50_casual");
        queue("Gil", "singles_50_casual");
        fx.run("tick 1");
        // The pass still pairs Gil with Ben and sends the match, but the session then fails
        // because Ben is still busy.
        assertEquals("Ben", opponent("Gil"));
        assertTrue(ServerFixture.lines().contains("[to Gil] [BattleHUB] Failed to start battle. Ensure both players are free and out of combat!"));
        assertFalse(QueueManager.getInstance().isQueued(fx.player("Gil")) || QueueManager.getInstance().isQueued(fx.player("Ben")));

        // 400 rating points apart on the ranked ladder: paired once the narrower range has grown.
        PlayerStatsManager.getInstance().getStatsFor(fx.player("Fay")).recordRankedMatch("singles_ranked", true,
                new Glicko2Calculator.RankedChange(0, 0, new Glicko2Calculator.RatingUpdate(1900, 200, 0.06)));
        // Fay is now rated 1900 with deviation 200; the existing comment puts Cat 400 below her on
        // this ladder.
        ServerFixture.clear();
        queue("Cat", "singles_ranked");
        queue("Fay", "singles_ranked");
        fx.run("tick 1200");
        // After 1200 ticks Fay's range has not yet reached 400; one more tick is enough, matching
        // the step at 1200 ticks of waiting shown in the first test.
        assertNull(opponent("Fay"));
        fx.run("tick 1");
        assertEquals("Cat", opponent("Fay"));
    }

    @Test
    void anEmptyConfigFileLeavesTheDefaultsInForce() throws Exception {
        // The file is written before resetConfig, so the reload reads an empty file, and matching
        // must still work on the default settings.
        Files.writeString(ServerFixture.configDir().resolve("queue_config.json"), "");
        QueueManager.getInstance().resetConfig();
        fx.team("Hal", "Ivy");
        queue("Hal", "singles_50_casual");
        queue("Ivy", "singles_50_casual");
        fx.run("tick 1");
        assertEquals("Ivy", opponent("Hal"));
        // Ends the battle started here, so Hal and Ivy are not left in a session.
        fx.run("/bh end Hal");
    }

    static QueueEntry entry(double rating, double rd, boolean ranked) {
        // Random UUID, so entries built by this helper never share an identity.
        return new QueueEntry(UUID.randomUUID(), "p", null, rating, rd, ranked);
    }

    static void queue(String name, String ladderId) {
        // The player is looked up by name on the fixture, and the ladder is resolved from its id.
        QueueManager.getInstance().enqueue(fx.player(name), Ladder.byId(ladderId), false);
    }

    static String opponent(String name) {
        MatchFoundPacket found = ServerFixture.lastPayload(name, MatchFoundPacket.class);
        // Null when the player has been sent no MatchFoundPacket since the last clear.
        return found == null ? null : found.opponentName();
    }
}
