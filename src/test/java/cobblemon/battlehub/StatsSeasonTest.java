/*
 * Checks the stats, leaderboard, pokemonstats and season commands against one recorded ranked
 * singles match, then rolls the season over twice. start builds that history once, chaining
 * fixture calls that each return the fixture. The first test only reads the history, and the
 * rollover test then changes it, so the method order is fixed. said clears the recorded output,
 * runs a command as the player and returns that player's reply lines.
 */
package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cobblemon.battlehub.network.ArenaRankedSyncPacket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The recorded numbers as the stats, leaderboard and season commands show them (behind the licence:
 * a server the test builds as integrated), then a season rollover. Lia beats Max once on the ranked
 * singles ladder; Max is an operator.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StatsSeasonTest {
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("StatsSeasonTest", false);
        // Max is made an operator before the battle for the admin commands later; startBattle
        // asserts the match began before win Lia ends it.
        fx.team("Lia", "Max").run("op Max 2").startBattle("Lia", "Max", "singles_ranked").run("win Lia");
    }

    @Test
    @Order(1)
    void statsAdminstatsLeaderboardAndPokemonstatsShowTheRecordedNumbers() {
        // One win leaves Lia at 295 RP, first of the two ranked players.
        assertEquals(List.of("━━━ Statistics: Yours ━━━", "Rank: Poke Ball (#1 of 2)",
                "Rank Points (RP): 295   Ranked Record: 1W 0L", "Casual Record: 0W 0L   Total Matches: 1"), said("Lia", "/bh stats"));
        assertTrue(said("Lia", "/bh stats Max").containsAll(List.of("Rank: Poke Ball (#2 of 2)",
                "Rank Points (RP): 0   Ranked Record: 0W 1L")));
        assertTrue(said("Max", "/bh adminstats Lia singles_ranked").containsAll(List.of("Ladder: singles_ranked",
                "Rank: Poke Ball   RP/Elo: 295", "Ranked Record: 1W 0L", "Global Placement: #1 of 2")));
        assertEquals(List.of("━━━ [Admin] Leaderboard — Ranked Singles Lv. 50 (Top 1) ━━━", "#1 Lia | 295 RP | 1W 0L"),
                said("Max", "/bh leaderboard singles_ranked 1"));
        // With no ladder or size given, the leaderboard reaches Max in second place with the loss.
        assertTrue(said("Max", "/bh leaderboard").contains("#2 Max | 0 RP | 0W 1L"));
        // The usage report reads the saved rows on a thread of its own.
        ServerFixture.awaitSaves();
        // Snapshots live threads after the earlier saves finished, so any thread found later was
        // started by the report and is waited on.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ServerFixture.clear();
        fx.run("Max: /bh pokemonstats");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) ServerFixture.awaitThread(t);
        }
        List<String> report = ServerFixture.said("Max").lines().toList();
        assertTrue(report.contains("━━━ Top 10 Ranked Meta Picks ━━━"), String.join("\n", report));
        // Both players used the same six species in the one match, so each has 2 uses and 1 win
        // out of 2, which is 50%.
        assertEquals(6, report.stream().filter(l -> l.matches("#[1-6] \\w+ — Usage: 2x \\| WinRate: 50%")).count(), "each of the six used by both");
    }

    @Test
    @Order(2)
    void seasonRolloverArchivesTheSeasonCarriesRpAndResetsTheRankedLadders() throws Exception {
        assertTrue(said("Lia", "/bh season").containsAll(List.of("Title: Season 1", "Season Number: 1   ID: season_1",
                "Ranked Participants: 2")));
        // Before any rollover no season is archived.
        assertTrue(said("Max", "/bh season status").contains("Archived Seasons: 0"));

        List<String> rollover = said("Max", "/bh season rollover Spring Cup");
        assertTrue(rollover.contains("[BattleHUB] Season rollover complete! Previous: Season 1 → New: Spring Cup"), rollover.toString());
        assertTrue(ServerFixture.said("Lia").lines().toList().contains("★ [BattleHUB] Season Season 1 has concluded! A new season, Spring Cup, has just begun!"));
        ArenaRankedSyncPacket sync = ServerFixture.lastPayload("Lia", ArenaRankedSyncPacket.class);
        assertEquals("Spring Cup", sync.currentSeasonName());
        // 295 × 0.35 = 103.25, kept as 103.
        assertEquals(103, sync.rankedLadderSnapshots().get(0).rankedRating(), "295 RP carried at 35%");

        assertTrue(said("Lia", "/bh season").containsAll(List.of("Title: Spring Cup", "Season Number: 2   ID: season_2",
                "Ranked Participants: 0")));
        assertTrue(said("Max", "/bh season status").contains("Archived Seasons: 1"));
        // The carried RP stays, while the ranked record starts over at 0W 0L.
        assertTrue(said("Lia", "/bh stats").contains("Rank Points (RP): 103   Ranked Record: 0W 0L"));
        assertEquals(List.of("━━━ [Admin] Leaderboard — Ranked Singles Lv. 50 (Top 10) ━━━", "Insufficient data recorded for this ladder."),
                said("Max", "/bh leaderboard singles_ranked"));
        // With no name, the new season is titled Season plus its number, 3 here, and the broadcast
        // reaches Max as well.
        assertEquals(List.of("[BattleHUB] Season rollover complete! Previous: Spring Cup → New: Season 3",
                "★ [BattleHUB] Season Spring Cup has concluded! A new season, Season 3, has just begun!"),
                said("Max", "/bh season rollover"), "a rollover without a name: Season and its number");
        assertTrue(said("Max", "/bh season").contains("Season Number: 3   ID: season_3"));
        assertTrue(Files.readString(ServerFixture.configDir().resolve("server_config.json")).contains("\"season_3\""), "the season is saved");
    }

    /** What the player is told after typing the command. */
    static List<String> said(String name, String command) {
        // Clearing first makes the returned lines only those of this command.
        ServerFixture.clear();
        fx.run(name + ": " + command);
        return ServerFixture.said(name).lines().toList();
    }
}
