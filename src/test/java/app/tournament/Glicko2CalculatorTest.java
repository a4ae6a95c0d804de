package app.tournament;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cobblemon.battlehub.stats.PlayerStats;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;

/** The live rating: the Glicko-2 update of one game, and the RP change built on it. */
class Glicko2CalculatorTest {

    /**
     * The first two rows mirror each other: the same two new players give 1500 + 162.3109 for a
     * win and 1500 - 162.3109 for a loss, with equal RD and volatility.
     */
    @Test
    void glickoUpdateMatchesTheReferenceAlgorithmForOneGame() {
        // rating, rd, volatility, opponent rating, opponent rd, won -> rating, rd, volatility (tau 0.5)
        double[][] cases = {
                {1500, 350, 0.06, 1500, 350, 1, 1662.3109, 290.3190, 0.0599997},
                {1500, 350, 0.06, 1500, 350, 0, 1337.6891, 290.3190, 0.0599997},
                {1500, 200, 0.06, 1400, 30, 1, 1563.5642, 175.4027, 0.0599987},
                {1500, 200, 0.06, 1700, 300, 0, 1455.8577, 186.9833, 0.0599992},
                {1300, 80, 0.06, 1900, 60, 1, 1335.3771, 80.4136, 0.0600116},
        };
        // Volatility barely moves from 0.06, so it is held to a tolerance a thousand times tighter
        // than rating and RD.
        for (double[] c : cases) {
            Glicko2Calculator.RatingUpdate u = Glicko2Calculator.glickoUpdate(c[0], c[1], c[2], c[3], c[4], c[5] == 1);
            assertEquals(c[6], u.rating, 1e-3);
            assertEquals(c[7], u.rd, 1e-3);
            assertEquals(c[8], u.volatility, 1e-6);
        }
    }

    /**
     * Each expected delta is the raw rating change times the RP-band, deviation and streak
     * multipliers. Only the last product is rounded, except for the loss-streak case, where the
     * softening is applied to an already rounded delta.
     */
    @Test
    void rpChangeScalesByBandDeviationAndStreakAndProtectsOnLoss() {
        // Gson reads these strings with unquoted keys. The opponent supplies only the Glicko-2
        // inputs.
        String opponent = "{rating:1500, rd:350, volatility:0.06}";
        // A new player: raw +162.31 times 1.4 (below 400 RP) times 1.3 (RD above 200).
        assertChange(295, 295, "{rating:1500, rd:350, volatility:0.06, rp:0}", opponent, true);
        // RP is clamped at 0; the delta is kept.
        assertChange(-295, 0, "{rating:1500, rd:350, volatility:0.06, rp:100}", opponent, false);

        // Band multipliers with RD 50 (x0.9): 1.2 below 800, 1.0 up to 1600, 0.95, 0.9, then 1.0 from 2400.
        double raw = Glicko2Calculator.glickoUpdate(1500, 50, 0.06, 1500, 350, true).rating - 1500;
        // Each RP value lies inside its band. At RD 50 the deviation factor is 0.9, so it appears
        // in every expected value.
        double[][] bands = {{500, 1.2}, {1000, 1.0}, {1700, 0.95}, {2100, 0.9}, {2500, 1.0}};
        for (double[] band : bands) {
            int expected = (int) Math.round(raw * band[1] * 0.9);
            assertChange(expected, (int) band[0] + expected, "{rating:1500, rd:50, volatility:0.06, rp:" + (int) band[0] + "}", opponent, true);
        }
        // RD from 100 to 200 gives x1.1.
        double rawMid = Glicko2Calculator.glickoUpdate(1500, 150, 0.06, 1500, 350, true).rating - 1500;
        // RD 150 falls in the 100 to 200 range, so the raw change uses its own glickoUpdate call
        // at that RD.
        assertChange((int) Math.round(rawMid * 1.1), 1000 + (int) Math.round(rawMid * 1.1),
                "{rating:1500, rd:150, volatility:0.06, rp:1000}", opponent, true);

        // A win streak of 3 adds 20% below 1600 RP only.
        assertChange((int) Math.round(raw * 1.2 * 0.9), 1000 + (int) Math.round(raw * 1.2 * 0.9),
                "{rating:1500, rd:50, volatility:0.06, rp:1000, rankedStreak:3}", opponent, true);
        // At 1700 RP the streak bonus no longer applies, so only the 0.95 band and 0.9 deviation
        // factors remain.
        assertChange((int) Math.round(raw * 0.95 * 0.9), 1700 + (int) Math.round(raw * 0.95 * 0.9),
                "{rating:1500, rd:50, volatility:0.06, rp:1700, rankedStreak:3}", opponent, true);

        // Three straight losses soften a loss by 20%.
        double rawLoss = Glicko2Calculator.glickoUpdate(1500, 50, 0.06, 1500, 350, false).rating - 1500;
        // Rounded twice: first the band and deviation delta, then the 0.8 softening on that
        // integer.
        int loss = (int) Math.round(rawLoss * 0.9);
        assertChange((int) Math.round(loss * 0.8), 1000 + (int) Math.round(loss * 0.8),
                "{rating:1500, rd:50, volatility:0.06, rp:1000, rankedLossStreak:3}", opponent, false);
        // Protection keeps a loss from dropping below the band floor; without it the loss goes through.
        assertChange(-10, 1600, "{rating:1500, rd:350, volatility:0.06, rp:1610, protectionMatches:2}", opponent, false);
        // Without protection the loss is -162.31 x 0.95 (band at 1610) x 1.3 (RD 350) = -200.45,
        // which rounds to -200. That goes well past the 1600 floor that protection held to -10.
        int unprotected = (int) Math.round((Glicko2Calculator.glickoUpdate(1500, 350, 0.06, 1500, 350, false).rating - 1500) * 0.95 * 1.3);
        assertChange(unprotected, 1610 + unprotected, "{rating:1500, rd:350, volatility:0.06, rp:1610}", opponent, false);
    }

    private static void assertChange(int delta, int newRp, String player, String opponent, boolean won) {
        Gson gson = new Gson();
        Glicko2Calculator.RankedChange change = Glicko2Calculator.computeRankedChange(
                gson.fromJson(player, PlayerStats.RankedLadderStats.class),
                gson.fromJson(opponent, PlayerStats.RankedLadderStats.class), won);
        // The player JSON is the failure message, so a failing case names its inputs.
        assertEquals(delta, change.delta, player);
        assertEquals(newRp, change.newRp, player);
    }
}
