package cobblemon.battlehub.tournament;

import java.util.UUID;

/**
 * Holds a single head-to-head matchup slot within a tournament bracket.
 * Contains IDs and names for both trainers, their ready flags, the linked
 * arena session and the match outcome.
 */
public class TournamentMatch {

    public enum MatchStatus {
        WAITING,
        PREPARING,
        PLAYING,
        FINISHED
    }

    public String blockId;
    public UUID p1;
    public String p1Name;
    public UUID p2;
    public String p2Name;
    public MatchStatus status = MatchStatus.WAITING;
    public UUID winner = null;

    // Ready-check flags for each side during preparation
    public boolean p1Ready = false;
    public boolean p2Ready = false;

    // Arena battle session linked to this match while it is being played
    public UUID arenaSessionId = null;

    /**
     * Epoch milliseconds, set when the match is called.
     */
    public long prepDeadlineMs = 0;

    public TournamentMatch(String blockId, UUID p1, String p1Name, UUID p2, String p2Name) {
        this.blockId = blockId;
        this.p1 = p1;
        this.p1Name = p1Name;
        this.p2 = p2;
        this.p2Name = p2Name;
    }

    /**
     * True only while preparing, with a deadline set, and after that deadline has passed. A
     * deadline of 0 means none has been set, so this never reports a timeout for it.
     */
    public boolean isPrepTimeout() {
        return status == MatchStatus.PREPARING && prepDeadlineMs > 0 && System.currentTimeMillis() > prepDeadlineMs;
    }
}
