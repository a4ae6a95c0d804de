/*
 * Holds one pending pairing of two players on a ladder: both IDs, their ratings and an absolute
 * expiry time in milliseconds. Lookups by player ID say whether someone is in the pairing, who
 * their opponent is and what their rating is. A mutable last-seconds value lets a caller remember
 * the countdown it last saw.
 */
package app.tournament;

import cobblemon.battlehub.ladder.Ladder;

import java.util.UUID;

public final class MatchProposal {
    private final UUID playerA;
    private final UUID playerB;
    private final Ladder ladder;
    private final long expiresAtMs;
    private final int ratingA;
    private final int ratingB;
    /**
     * Starts at Integer.MIN_VALUE, a value secondsUntilExpiry never returns, so the first
     * countdown stored here always differs from it.
     */
    private int lastSecondsLeft = Integer.MIN_VALUE;

    public MatchProposal(UUID playerA, UUID playerB, Ladder ladder, long expiresAtMs, int ratingA, int ratingB) {
        this.playerA = playerA;
        this.playerB = playerB;
        this.ladder = ladder;
        this.expiresAtMs = expiresAtMs;
        this.ratingA = ratingA;
        this.ratingB = ratingB;
    }

    public UUID getPlayerA() { return playerA; }
    public UUID getPlayerB() { return playerB; }
    public Ladder getLadder() { return ladder; }
    public boolean involves(UUID playerId) { return playerA.equals(playerId) || playerB.equals(playerId); }
    /**
     * Returns null when the ID matches neither player.
     */
    public UUID opponentOf(UUID playerId) {
        if (playerA.equals(playerId)) return playerB;
        if (playerB.equals(playerId)) return playerA;
        return null;
    }

    public long getExpiresAtMs() { return expiresAtMs; }

    /** The rating for the given one of the two players; MIN_VALUE for a non-participant. */
    public int getRatingFor(UUID playerId) {
        if (playerA.equals(playerId)) return ratingA;
        if (playerB.equals(playerId)) return ratingB;
        return Integer.MIN_VALUE;
    }

    public int secondsUntilExpiry(long nowMs) {
        // Rounds the remaining time up to whole seconds: 1,500 ms left gives ceil(1.5) = 2, while
        // any time at or past expiry is clamped to 0 and returns 0.
        long remainingMs = Math.max(0L, expiresAtMs - nowMs);
        if (remainingMs == 0L) {
            return 0;
        }
        return (int) Math.ceil(remainingMs / 1000.0D);
    }

    public int getLastSecondsLeft() { return lastSecondsLeft; }
    public void setLastSecondsLeft(int seconds) { this.lastSecondsLeft = seconds; }
}
