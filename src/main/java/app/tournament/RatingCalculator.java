/*
 * Elo helpers: expectedScore gives the win probability and kFactor picks the step size by games
 * played. The rating and delta methods combine them and clamp ratings at zero, and formatDelta
 * renders a delta as formatted chat text.
 */
package app.tournament;

/**
 * Simple Elo rating utilities.
 */
public final class RatingCalculator {
    private static final int NEW_K_FACTOR = 32;
    private static final int MID_K_FACTOR = 24;
    private static final int VETERAN_K_FACTOR = 16;
    private static final int NEW_PLAYER_GAMES = 30;
    private static final int MID_PLAYER_GAMES = 100;

    private RatingCalculator() {}

    /**
     * A 200-point edge gives about 0.76: 1600 against 1400 is 1 / (1 + 10^-0.5).
     */
    public static double expectedScore(int playerRating, int opponentRating) {
        return 1.0 / (1.0 + Math.pow(10.0, (opponentRating - playerRating) / 400.0));
    }

    public static int kFactor(int gamesPlayed) {
        if (gamesPlayed < NEW_PLAYER_GAMES) return NEW_K_FACTOR;
        if (gamesPlayed < MID_PLAYER_GAMES) return MID_K_FACTOR;
        return VETERAN_K_FACTOR;
    }

    public static int newRatingWithK(int playerRating, int opponentRating, double score, int gamesPlayed) {
        double expected = expectedScore(playerRating, opponentRating);
        // With 29 games K is 32, so that 1600 player winning gains round(32 × 0.24) = 8.
        int change = (int) Math.round(kFactor(gamesPlayed) * (score - expected));
        return Math.max(0, playerRating + change);
    }

    public static int ratingDeltaWithK(int playerRating, int opponentRating, boolean won, int gamesPlayed) {
        double score = won ? 1.0 : 0.0;
        // Because the new rating is clamped at zero, a loss near zero yields a smaller drop than
        // the Elo formula alone.
        return newRatingWithK(playerRating, opponentRating, score, gamesPlayed) - playerRating;
    }

    // Variants without a games count; they use NEW_K_FACTOR
    @Deprecated
    public static int newRating(int playerRating, int opponentRating, double score) {
        return newRatingWithK(playerRating, opponentRating, score, 0);
    }

    @Deprecated
    public static int ratingDelta(int playerRating, int opponentRating, boolean won) {
        return ratingDeltaWithK(playerRating, opponentRating, won, 0);
    }

    /**
     * Positive deltas get a plus sign, and each of the three cases gets its own section-sign
     * formatting code.
     */
    public static String formatDelta(int delta) {
        if (delta > 0) return "§a+" + delta;
        if (delta < 0) return "§c" + delta;
        return "§70";
    }
}
