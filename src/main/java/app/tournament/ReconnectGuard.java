package app.tournament;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/**
 * Marks players whose match result has been sent to them but not yet fully recorded:
 * {@link PlayerStatsManager} reserves a player when it sends the post-match results and releases
 * the player once the result (or a quit) is recorded and saved.
 */
public final class ReconnectGuard {
    /**
     * Keyed by UUID, so the reservation survives a reconnect. Reserving twice keeps one entry, and
     * releasing an unreserved player does nothing.
     */
    private static final Set<UUID> reserved = ConcurrentHashMap.newKeySet();

    private ReconnectGuard() {
    }

    public static void reserve(class_3222 player) {
        reserved.add(player.method_5667());
    }

    public static void release(class_3222 player) {
        reserved.remove(player.method_5667());
    }
}
