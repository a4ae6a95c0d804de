/*
 * Checks how QuestManager.onBattleFinished moves the progress of single quests, using players and
 * parties that one shared server fixture sets up once. Each assertProgress call first clears the
 * player's quest lists and zeroes the quest through quests(), then feeds it a series of match
 * strings and compares the final count. Because of that reset, the assertions do not build on one
 * another. The knockout test instead runs a real battle through the fixture, faints part of the
 * loser's party, and reads progress after the win command.
 */
package cobblemon.battlehub.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import cobblemon.battlehub.ServerFixture;

import com.cobblemon.mod.common.Cobblemon;

import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * How one finished match moves each kind of quest. Pia's party is all Electric, Quinn's is not.
 * A match is written "W|L R|C ladder types|- turns F|-" (won, ranked, ladder, the player's types,
 * turns, ended by forfeit); casual is an unranked ladder whose id says so, as the battle events
 * compute it.
 */
class QuestProgressTest {
    /**
     * Shared by both tests and started once; the players and parties given in start() stay for
     * every assertion.
     */
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("QuestProgressTest", false);
        // Quinn's charmander is what keeps Quinn's party from being all Electric, so the
        // type-based quests expect 0 for Quinn.
        fx.run("join Pia", "join Quinn", "give Pia pikachu level=50", "give Pia raichu level=50",
                "give Quinn pikachu level=50", "give Quinn charmander level=50");
    }

    @Test
    void eachObjectiveCountsTheMatchesItAsksFor() {
        assertProgress("daily_01", "Pia", 1, "L C singles_50_casual - 5 -");
        assertProgress("daily_01", "Pia", 1, "L C singles_50_casual - 5 -", "W C singles_50_casual - 5 -");
        assertProgress("daily_05", "Pia", 0, "W C singles_50_casual - 5 -");
        assertProgress("daily_05", "Pia", 1, "W C doubles_50_casual - 5 -");
        assertProgress("daily_12", "Pia", 0, "L R singles_ranked - 5 -");
        assertProgress("daily_12", "Pia", 1, "W C singles_50_casual - 5 -");
        assertProgress("daily_02", "Pia", 0, "W C singles_50_casual - 5 -");
        assertProgress("daily_02", "Pia", 1, "W R singles_ranked - 5 -");
        assertProgress("daily_30", "Pia", 0, "L R doubles_ranked - 5 -");
        assertProgress("daily_30", "Pia", 1, "L R singles_ranked - 5 -");
        assertProgress("daily_03", "Pia", 1, "L C singles_50_casual - 5 -", "L C tourney_solo - 5 -");
        assertProgress("daily_39", "Pia", 2, "W C singles_50_casual - 5 -", "W R singles_ranked - 5 -");
        // Two wins followed by a loss leave this quest at 0, where two wins on their own give 2.
        assertProgress("daily_39", "Pia", 0, "W C singles_50_casual - 5 -", "W C singles_50_casual - 5 -", "L C singles_50_casual - 5 -");
        assertProgress("daily_06", "Pia", 0, "L C singles_50_casual water 5 -");
        assertProgress("daily_06", "Pia", 1, "L C singles_50_casual fire,flying 5 -");
        // Daily "win fast": a win within the target's turns completes it; weekly: counts such wins.
        assertProgress("daily_14", "Pia", 0, "W C singles_50_casual - 12 -");
        assertProgress("daily_14", "Pia", 10, "W C singles_50_casual - 8 -");
        assertProgress("weekly_25", "Pia", 1, "W C singles_50_casual - 4 -", "W C singles_50_casual - 6 -", "L C singles_50_casual - 2 -");
        // Daily "play long": the longest match; weekly: turns added up, or the matches longer than a
        // set number of turns.
        assertProgress("daily_13", "Pia", 15, "L C singles_50_casual - 15 -", "L C singles_50_casual - 10 -");
        assertProgress("weekly_21", "Pia", 25, "L C singles_50_casual - 15 -", "L C singles_50_casual - 10 -");
        assertProgress("weekly_13", "Pia", 1, "L C singles_50_casual - 11 -", "L C singles_50_casual - 10 -");
        assertProgress("daily_40", "Pia", 1, "W C singles_50_casual - 5 -", "W C singles_50_casual - 5 F", "L C singles_50_casual - 5 F");
        assertProgress("daily_04", "Pia", 2, "L C singles_50_casual - 5 F", "W C singles_50_casual - 5 F", "L C singles_50_casual - 5 -");
        assertProgress("weekly_08", "Pia", 1, "L C singles_50_casual - 5 -");
        assertProgress("weekly_08", "Quinn", 0, "L C singles_50_casual - 5 -");
        assertProgress("perm_mono_electric", "Pia", 1, "W C singles_50_casual - 5 -", "L C singles_50_casual - 5 -");
        assertProgress("perm_mono_electric", "Quinn", 0, "W C singles_50_casual - 5 -");
        assertProgress("daily_32", "Pia", 0, "W C singles_50_casual - 5 -");
    }

    @Test
    void knockoutsAreTheOpponentsFaintedPokemonWhenTheBattleEnds() {
        fx.team("Rex", "Sol").startBattle("Rex", "Sol", "singles_50_casual");
        // The progress is fetched and zeroed after the battle starts but before it ends, so only
        // the coming win can count.
        PlayerQuestProgress progress = quests("Rex", "daily_32");
        var solParty = Cobblemon.INSTANCE.getStorage().getParty(fx.player("Sol"));
        // Fainting party slots 0 and 3 gives two knocked-out Pokémon, which is the 2 expected
        // below.
        solParty.get(0).setCurrentHealth(0);
        solParty.get(3).setCurrentHealth(0);
        // Clears captured output so the completion check sees only lines printed by the win.
        ServerFixture.clear();
        fx.run("win Rex");
        assertEquals(2, progress.getProgress("daily_32"));
        // Two knockouts are below the three this quest needs, so its completion message must not
        // appear.
        assertTrue(ServerFixture.lines().stream().noneMatch(l -> l.contains("Mission Completed! Aggressive")), "3 are needed");
    }

    static void assertProgress(String questId, String name, int expected, String... matches) {
        class_3222 player = fx.player(name);
        PlayerQuestProgress progress = quests(name, questId);
        for (String match : matches) {
            String[] m = match.split(" ");
            // Casual is true only for an unranked match whose ladder id contains "casual": "L C
            // tourney_solo" is unranked but not casual.
            boolean ranked = m[1].equals("R");
            // "-" becomes an empty type list, while "fire,flying" becomes two entries.
            QuestManager.getInstance().onBattleFinished(player, m[0].equals("W"), ranked, !ranked && m[2].contains("casual"), m[2],
                    m[3].equals("-") ? List.of() : Arrays.asList(m[3].split(",")), Integer.parseInt(m[4]), m[5].equals("F"));
        }
        // The message names the quest and its matches, so a failure shows which case broke.
        assertEquals(expected, progress.getProgress(questId), questId + " " + List.of(matches));
    }

    /** The player's progress with only this quest given out (besides the permanent ones), from zero. */
    static PlayerQuestProgress quests(String name, String questId) {
        PlayerQuestProgress progress = QuestManager.getInstance().getProgress(fx.player(name));
        // Any quest id not starting with "perm_", weekly ids included, becomes the player's only
        // daily quest; for permanent quests the daily list is left empty.
        progress.setDailyQuestIds(questId.startsWith("perm_") ? List.of() : List.of(questId));
        progress.setWeeklyQuestIds(List.of());
        // Zeroes only this quest's progress, so each assertion starts from nothing.
        progress.reset(questId);
        return progress;
    }
}
