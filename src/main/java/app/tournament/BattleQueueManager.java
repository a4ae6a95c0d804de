package app.tournament;

import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Ties the matchmaking queue to the server's start and to player joins, so no queue state outlives
 * a server run or a connection.
 */
public final class BattleQueueManager {

    /**
     * Created once at class load; the private constructor keeps this the only instance.
     */
    private static final BattleQueueManager INSTANCE = new BattleQueueManager();

    private BattleQueueManager() {}

    public static BattleQueueManager getInstance() {
        return INSTANCE;
    }

    /** Starts the server with an empty queue (the queue is process-wide and outlives a world). */
    public void initialize(MinecraftServer server) {
        QueueManager.getInstance().clear();
    }

    /** A player who joins is never still queued from an earlier connection. */
    public void onPlayerJoin(MinecraftServer server, UUID playerId) {
        // Only a player the server resolves from the id is removed; a null lookup leaves the queue
        // as it is.
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) {
            QueueManager.getInstance().removeSilently(player);
        }
    }
}
