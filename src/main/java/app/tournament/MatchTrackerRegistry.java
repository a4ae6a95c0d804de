package app.tournament;

import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.QueueStatusPacket;

import net.minecraft.class_3222;

/**
 * Turns a queue match into an arena battle. The match-found packet carries no countdown, so the
 * battle session is created at once.
 */
public final class MatchTrackerRegistry {

    private static final MatchTrackerRegistry INSTANCE = new MatchTrackerRegistry();

    private MatchTrackerRegistry() {}

    public static MatchTrackerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Ranked is the ladder's own flag. {@code requeueable} marks a session whose players go back
     * into the queue if it is cancelled before the start. When no session can be made, both players
     * are told and their queue display is cleared.
     */
    public void startTracking(class_3222 player1, class_3222 player2, Ladder ladder, boolean requeueable) {
        // Ranked always comes from the ladder; the caller cannot override it.
        BattleSession session = BattleManager.getInstance().createLadderBattle(player1, player2, ladder, ladder.isRanked());
        if (session != null) {
            // The flag is only set on a created session, so a failed match is never requeued
            // through it.
            session.setRequeueable(requeueable);
            return;
        }
        // Both players get the failure message and a cleared queue display, whichever side caused
        // the failure.
        for (class_3222 player : new class_3222[] { player1, player2 }) {
            player.method_7353(BattleLang.toText(player.method_5682(), "battle.duel.failed"), false);
            // The queue size is read again for each player at send time.
            SafePacketSender.send(player, new QueueStatusPacket(false, "", "", "", 0, QueueManager.getInstance().getQueueSize()));
        }
    }
}
