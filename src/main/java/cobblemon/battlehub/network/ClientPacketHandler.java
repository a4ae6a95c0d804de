package cobblemon.battlehub.network;

import cobblemon.battlehub.client.BattleClientState;
import cobblemon.battlehub.client.BattleTransitionOverlay;
import cobblemon.battlehub.client.CinematicIntroScreen;
import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.PostMatchClientState;
import cobblemon.battlehub.client.QuestClientState;
import cobblemon.battlehub.client.QueueStatusOverlay;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Client side of the hub's payloads: ClientBootstrap's receivers hop onto the client thread and
 * call the matching handle method, which updates the client state and opens screens.
 */
public final class ClientPacketHandler {

    private ClientPacketHandler() {}

    /** Opens the hub screen; set once by ClientBootstrap. */
    private static Runnable screenOpener = null;

    /**
     * Registers the receivers ClientBootstrap does not: only the profile response, which opens the
     * other-player profile view.
     */
    public static void registerClientReceivers() {
        // The receiver runs on the networking thread, so the state change is posted to the client
        // thread.
        ClientPlayNetworking.registerGlobalReceiver(RespondUserProfilePacket.ID, (payload, context) -> {
            context.client().execute(() -> ClientState.setViewingProfile(payload));
        });
    }

    public static void setScreenOpener(Runnable opener) {
        screenOpener = opener;
    }

    /** Stores the own profile and match history, then opens the hub. */
    public static void handleOpenArenaGui(OpenArenaGuiPacket payload) {
        // The profile is stored even when no opener has been set. In that case the hub simply
        // stays closed.
        ClientState.setOwnProfile(payload.profile(), payload.recentMatches());
        if (screenOpener != null) screenOpener.run();
    }

    /** Shows the queue overlay while queued and hides it otherwise. */
    public static void handleQueueStatus(QueueStatusPacket payload) {
        ClientState.setPlayersInQueue(payload.playersInQueue());
        if (payload.inQueue()) {
            QueueStatusOverlay.getInstance().update(payload);
        } else {
            // Leaving the queue only hides the overlay. The player count above is still updated.
            QueueStatusOverlay.getInstance().setVisible(false);
        }
    }

    public static void handleMatchFound(MatchFoundPacket payload) {
        ClientState.markMatchFound();
        QueueStatusOverlay.getInstance().showMatchFound(payload.opponentName(), payload.countdownSeconds());
    }

    /**
     * Starts the lead pick: the overlay gets both teams, the battle state its grace period, and the
     * intro screen opens, which then opens the lead-selection screen.
     */
    public static void handleArenaBattleTransition(ArenaBattleTransitionPacket payload) {
        QueueStatusOverlay.getInstance().setVisible(false);
        ClientState.lastTransition = payload;
        BattleTransitionOverlay.getInstance().start(payload);
        BattleClientState.markTransitionStarted(payload.timeoutTicks(), payload.actionSeconds(),
                payload.afkExtensionSeconds(), payload.autopilotActionSeconds());
        // UUID.fromString throws on a malformed id string. By then the overlay and the battle
        // state have already been set.
        class_310.method_1551().method_1507(new CinematicIntroScreen(payload.selfName(), UUID.fromString(payload.selfUuid()),
                payload.oppName(), UUID.fromString(payload.oppUuid())));
    }

    public static void handleSyncRankedConfig(SyncRankedConfigPacket payload) {
        ClientState.rankedConfig = payload;
    }

    /** Queues the results; PostMatchClientState opens the results screen when no screen is open. */
    public static void handlePostMatchResults(PostMatchResultsPacket payload) {
        PostMatchClientState.queue(payload);
    }

    public static void handleSyncQuestData(SyncQuestDataPacket payload) {
        QuestClientState.update(payload);
    }

    public static void handleServerStatus(ArenaServerStatusPacket payload) {
        // Only the queue count is used here, and the other counters are ignored.
        ClientState.setPlayersInQueue(payload.queuedPlayers());
    }

    public static void handleRankedSync(ArenaRankedSyncPacket payload) {
        ClientState.setRankedSync(payload.currentSeasonName(), payload.currentSeasonStartedAtMs(), payload.rankedLadderSnapshots());
    }

    public static void handleActiveBattlesUpdate(ActiveBattlesUpdatePacket payload) {
        ClientState.setActiveBattles(payload.activeBattlesList());
    }

    public static void handleSpectateStatus(ArenaSpectateStatusPacket payload) {
        ClientState.setSpectating(payload.isSpectating());
    }
}
