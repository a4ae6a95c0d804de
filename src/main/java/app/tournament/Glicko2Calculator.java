/*
 * Turns one ranked match result into rating changes. glickoUpdate performs a single-game Glicko-2
 * step, and computeRankedChange scales the resulting rating difference into a whole RP delta using
 * RP-band, deviation and win-streak multipliers. On a loss, that delta is softened for long loss
 * streaks. While protection matches remain, it is also capped so that RP stays at or above the
 * band floor from rankFloor. Nothing is written back to the player stats; callers get the delta,
 * the new RP and the raw update.
 */
package app.tournament;

import cobblemon.battlehub.stats.PlayerStats;

public final class Glicko2Calculator {

    private static final double VOLATILITY_STEP = 0.5;
    /**
     * Converts between the display scale centred on 1500 and the internal Glicko-2 scale; a
     * deviation of 350 becomes a phi of about 2.015.
     */
    private static final double GLICKO_SCALE = 173.7178;
    private static final double CONVERGENCE_EPSILON = 0.000001;

    public static class RatingUpdate {
        public final double rating;
        public final double rd;
        public final double volatility;
        public RatingUpdate(double rating, double rd, double volatility) {
            this.rating = rating;
            this.rd = rd;
            this.volatility = volatility;
        }
    }

    public static class RankedChange {
        public final int delta;
        public final int newRp;
        public final RatingUpdate update;
        public RankedChange(int delta, int newRp, RatingUpdate update) {
            this.delta = delta;
            this.newRp = newRp;
            this.update = update;
        }
    }

    private Glicko2Calculator() {}

    /**
     * Works on the internal scale. With equal ratings and an opponent deviation of 0, g is 1,
     * expected is 0.5 and v is 4, so a win gives delta 2. The new volatility comes from the root
     * search, and the deviation and rating are then updated from it and converted back.
     */
    public static RatingUpdate glickoUpdate(double rating, double rd, double volatility, double opponentRating, double opponentRd, boolean won) {
        double mu = (rating - 1500.0) / GLICKO_SCALE;
        double phi = rd / GLICKO_SCALE;
        double opponentMu = (opponentRating - 1500.0) / GLICKO_SCALE;
        double opponentPhi = opponentRd / GLICKO_SCALE;

        double score = won ? 1.0 : 0.0;

        double g = 1.0 / Math.sqrt(1.0 + 3.0 * (opponentPhi * opponentPhi) / (Math.PI * Math.PI));
        double expected = 1.0 / (1.0 + Math.exp(-g * (mu - opponentMu)));

        double v = 1.0 / (g * g * expected * (1.0 - expected));
        double delta = v * g * (score - expected);

        double aOld = Math.log((volatility * volatility));
        double aA = aOld;
        double aB;
        // Brackets the root of volatilityFunction. If the squared improvement exceeds phi squared
        // plus v, its logarithm is the other end. Otherwise the value steps down by
        // VOLATILITY_STEP until the function is no longer negative.
        if (delta * delta > phi * phi + v) {
            aB = Math.log(delta * delta - phi * phi - v);
        } else {
            double k = 1;
            while (volatilityFunction(aOld - k * VOLATILITY_STEP, delta, phi, v, aOld) < 0) {
                k += 1;
            }
            aB = aOld - k * VOLATILITY_STEP;
        }

        double fA = volatilityFunction(aA, delta, phi, v, aOld);
        double fB = volatilityFunction(aB, delta, phi, v, aOld);

        // Iterative root search for the new volatility, halving fA when the sign does not change
        while (Math.abs(aB - aA) > CONVERGENCE_EPSILON) {
            double aC = aA + (aA - aB) * fA / (fB - fA);
            double fC = volatilityFunction(aC, delta, phi, v, aOld);
            if (fC * fB <= 0) {
                aA = aB;
                fA = fB;
            } else {
                fA = fA / 2.0;
            }
            aB = aC;
            fB = fC;
        }

        // aA is the logarithm of the squared volatility, so halving it before exp yields the
        // volatility itself.
        double newVolatility = Math.exp(aA / 2.0);
        double phiStar = Math.sqrt(phi * phi + newVolatility * newVolatility);
        double newPhi = 1.0 / Math.sqrt((1.0 / (phiStar * phiStar)) + (1.0 / v));

        double newMu = mu + newPhi * newPhi * g * (score - expected);

        return new RatingUpdate(newMu * GLICKO_SCALE + 1500.0, newPhi * GLICKO_SCALE, newVolatility);
    }

    private static double volatilityFunction(double x, double delta, double phi, double v, double aOld) {
        double ex = Math.exp(x);
        return (ex * (delta * delta - phi * phi - v - ex)) / (2.0 * Math.pow(phi * phi + v + ex, 2)) - ((x - aOld) / 0.25);
    }

    /**
     * Only the rating difference from the Glicko step feeds the RP delta. For example, a raw
     * change of 20 at RP 300, deviation 250 and a three-game win streak gives 20 × 1.4 × 1.3 × 1.2
     * = 43.68, which rounds to 44.
     */
    public static RankedChange computeRankedChange(PlayerStats.RankedLadderStats player, PlayerStats.RankedLadderStats opponent, boolean won) {
        RatingUpdate update = glickoUpdate(player.getRating(), player.getRd(), player.getVolatility(),
                opponent.getRating(), opponent.getRd(), won);

        double change = update.rating - player.getRating();
        change *= ratingMultiplier(player.getRp());
        change *= rdMultiplier(player.getRd());
        change *= streakMultiplier(player, won);

        int delta = (int) Math.round(change);
        if (!won) {
            if (player.getRankedLossStreak() >= 3) {
                delta = (int) Math.round(delta * 0.8);
            }
            // With protection, RP 1210 and a delta of -25, the floor is 1200 and the delta becomes
            // -10. The loss-streak cut runs first, so a -20 on a three-game losing streak is
            // already -16 here.
            if (player.getProtectionMatches() > 0 && delta < 0) {
                int floor = rankFloor(player.getRp());
                if (player.getRp() + delta < floor) {
                    delta = floor - player.getRp();
                }
            }
        }

        int newRp = Math.max(0, player.getRp() + delta);
        return new RankedChange(delta, newRp, update);
    }

    private static double ratingMultiplier(int rp) {
        if (rp < 400) return 1.4;
        if (rp < 800) return 1.2;
        if (rp < 1200) return 1.0;
        if (rp < 1600) return 1.0;
        if (rp < 2000) return 0.95;
        if (rp < 2400) return 0.9;
        return 1.0;
    }

    private static double rdMultiplier(double rd) {
        if (rd > 200.0) return 1.3;
        if (rd >= 100.0) return 1.1;
        return 0.9;
    }

    private static double streakMultiplier(PlayerStats.RankedLadderStats player, boolean won) {
        if (won && player.getRp() < 1600) {
            if (player.getRankedStreak() >= 3) return 1.2;
        }
        return 1.0;
    }

    public static int rankFloor(int rp) {
        if (rp >= 2400) return 2400;
        if (rp >= 2000) return 2000;
        if (rp >= 1600) return 1600;
        if (rp >= 1200) return 1200;
        if (rp >= 800) return 800;
        if (rp >= 400) return 400;
        return 0;
    }
}
