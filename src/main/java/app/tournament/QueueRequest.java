/*
 * Immutable snapshot of a queue join: player ID, name, ladder, integer rating and the wall-clock
 * time of construction. From that time it reports the elapsed wait in whole, truncated seconds.
 */
package app.tournament;

import cobblemon.battlehub.ladder.Ladder;

import java.util.UUID;

public class QueueRequest {
    private final UUID playerId;
    private final String playerName;
    private final Ladder ladder;
    private final int rating;
    private final long joinedAtMs;

    public QueueRequest(UUID playerId, String playerName, Ladder ladder, int rating) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.ladder = ladder;
        this.rating = rating;
        this.joinedAtMs = System.currentTimeMillis();
    }

    public UUID getPlayerId() { return playerId; }
    public String getPlayerName() { return playerName; }
    public Ladder getLadder() { return ladder; }
    /**
     * Delegates to the ladder, so rankedness follows the ladder rather than a stored flag.
     */
    public boolean isRanked() { return ladder.isRanked(); }
    public int getRating() { return rating; }
    public long getJoinedAtMs() { return joinedAtMs; }
    public int getWaitSeconds() {
        return (int) ((System.currentTimeMillis() - joinedAtMs) / 1000L);
    }
}
