package cobblemon.battlehub.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import app.tournament.Glicko2Calculator;

import org.junit.jupiter.api.Test;

/** What a new season keeps of the ranked ladders: a share of the RP above the base, and the rating. */
class SeasonCarryTest {

    @Test
    void aNewSeasonCarriesPartOfTheRpKeepsTheRatingAndClearsTheRecord() {
        PlayerStats stats = new PlayerStats(UUID.randomUUID(), "Uma");
        stats.syncCurrentSeason("season_1", "Season 1", 1L, 0.35f);
        record(stats, "singles_ranked", true, 1000, 1720);
        record(stats, "singles_ranked", true, 1000, 1730);
        record(stats, "doubles_ranked", false, 0, 1400);
        assertEquals(2, stats.getOrCreateRankedLadderStats("singles_ranked").getProtectionMatches(), "3 on reaching the 800 band, one used");

        stats.syncCurrentSeason("season_1", "Season 1", 1L, 0.35f);
        assertEquals(1000, stats.getRankedRating("singles_ranked"), "the same season changes nothing");

        // A player last seen before a rollover is brought onto the new season when looked up.
        stats.syncCurrentSeason("season_2", "Spring", 2L, 0.35f);
        // 350 is 0.35 of the 1000 RP singles had; its wins, streaks and protection matches all
        // start over at 0.
        assertEquals(List.of(350, 0, 0, 0, 0), List.of(stats.getRankedRating("singles_ranked"), stats.getRankedWins("singles_ranked"),
                stats.getRankedStreak("singles_ranked"), stats.getRankedBestStreak("singles_ranked"),
                stats.getOrCreateRankedLadderStats("singles_ranked").getProtectionMatches()));
        // The rating from the last recorded match, 1730, is kept across the rollover rather than
        // reset.
        assertEquals(1730, stats.getOrCreateRankedLadderStats("singles_ranked").getRating(), 1e-9);
        // Doubles had 0 RP, so 0 is carried, and its one loss is cleared.
        assertEquals(List.of(0, 0), List.of(stats.getRankedRating("doubles_ranked"), stats.getRankedLosses("doubles_ranked")));

        // Only the RP above the base is carried; a ladder below the base is raised to it.
        stats.beginNewRankedSeason("season_3", "Summer", 3L, 100, 0.5f);
        // Singles: 100 + (350 - 100) × 0.5 = 225. Doubles was at 0, under the base, so it is
        // raised to 100.
        assertEquals(List.of(225, 100), List.of(stats.getRankedRating("singles_ranked"), stats.getRankedRating("doubles_ranked")));
    }

    private static void record(PlayerStats stats, String ladder, boolean won, int rp, double rating) {
        stats.recordRankedMatch(ladder, won, new Glicko2Calculator.RankedChange(0, rp,
                new Glicko2Calculator.RatingUpdate(rating, 80, 0.06)));
    }
}
