/*
 * Captures one queued player's rating snapshot and works out how far their match search reaches.
 * The search window is the rating deviation, widened by one fixed step for each completed wait
 * step and capped at a maximum. Two entries match only when both are ranked or both are not, and
 * their rating gap fits inside the narrower of their two windows. Wait steps only grow, and they
 * are fed by the queue manager's periodic pass.
 */
package app.tournament;

import cobblemon.battlehub.ladder.Ladder;

import java.util.UUID;

public final class QueueEntry {
    private static final int RANGE_PER_WAIT_STEP = 100;
    private static final int RANGE_BASE_STEP = 100;
    private static final int TICKS_PER_WAIT_STEP = 600;
    private static final int MAX_RANGE = 500;

    private final UUID playerId;
    private final String playerName;
    private final Ladder ladder;
    private final double rating;
    private final double ratingDeviation;
    private final boolean ranked;
    private final long joinedAtMs;

    private int waitSteps;

    public QueueEntry(UUID playerId, String playerName, Ladder ladder, double rating, double ratingDeviation, boolean ranked) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.ladder = ladder;
        this.rating = rating;
        this.ratingDeviation = ratingDeviation;
        this.ranked = ranked;
        this.joinedAtMs = System.currentTimeMillis();
        this.waitSteps = 0;
    }

    public void updateWaitSteps(long now, long last) {
        // Counts whole steps of 600 since last, so a difference of 1,300 gives 2. The count is
        // kept only when it is larger, so it never shrinks.
        int steps = (int)(now - last) / TICKS_PER_WAIT_STEP;
        if (steps > this.waitSteps) {
            this.waitSteps = steps;
        }
    }

    public double getSearchRange() {
        // With deviation 350, zero steps gives 350 and one step gives 450. Two steps would give
        // 550, which the cap holds at 500.
        return Math.min(MAX_RANGE, this.ratingDeviation + waitSteps * (double)RANGE_PER_WAIT_STEP);
    }

    public boolean isMatchableWith(QueueEntry other) {
        // Example: ratings 1500 and 1820 differ by 320. Windows of 450 and 350 leave 350 as the
        // limit, so the two entries match.
        if (this.ranked != other.ranked) return false;
        double diff = Math.abs(this.rating - other.rating);
        return diff <= Math.min(this.getSearchRange(), other.getSearchRange());
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public Ladder getLadder() {
        return ladder;
    }

    public double getRating() {
        return rating;
    }

    public double getRatingDeviation() {
        return ratingDeviation;
    }

    public boolean isRanked() {
        return ranked;
    }

    public long getJoinedAtMs() {
        return joinedAtMs;
    }

    public boolean hasRankedLadder() {
        return ladder != null && ladder.isRanked();
    }

    public int getWaitSeconds() {
        // Whole seconds since construction, truncated, so 2,999 ms gives 2.
        return (int) ((System.currentTimeMillis() - joinedAtMs) / 1000L);
    }
}
