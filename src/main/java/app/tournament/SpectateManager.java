/*
 * Each watcher is kept in one map keyed by player UUID, holding the session id, arena, seat,
 * return snapshot and prior game mode. Starting checks the player, then the session and its world,
 * then finds a free seat before anything is changed. The tick pass and the stop and disconnect
 * paths all take the entry out of the map before restoring, so a player is sent back at most once
 * per spectate.
 */
package app.tournament;

import cobblemon.battlehub.network.ArenaSpectateStatusPacket;

import com.cobblemon.mod.common.battles.BattleRegistry;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Puts players in spectator mode on a free seat of a running arena battle and brings them back to
 * where they were, in the game mode they had, when they leave, stray or the battle ends.
 */
public final class SpectateManager {

    private static final SpectateManager INSTANCE = new SpectateManager();

    private record Spectator(UUID sessionId, Arena arena, class_2338 seat, PlayerSnapshot returnPoint, class_1934 gameMode) {}

    private final Map<UUID, Spectator> spectators = new ConcurrentHashMap<>();

    private SpectateManager() {}

    public static SpectateManager getInstance() {
        return INSTANCE;
    }

    public boolean isSpectating(class_3222 player) {
        return player != null && spectators.containsKey(player.method_5667());
    }

    /** How many players are watching a session. */
    public int getViewerCount(UUID sessionId) {
        // Scans every spectator entry, so an unknown or finished session id simply yields 0.
        return (int) spectators.values().stream().filter(s -> s.sessionId().equals(sessionId)).count();
    }

    /** Spectates the first running arena battle. */
    public boolean startSpectating(class_3222 player) {
        if (!canSpectate(player)) return false;
        List<BattleSession> battles = BattleManager.getInstance().getActiveBattles();
        if (battles.isEmpty()) {
            player.method_7353(BattleLang.toText(player.method_5682(), "spectator.error.no_battles"), false);
            return false;
        }
        // Takes whichever battle BattleManager lists first; the chosen id is then checked again by
        // the overload.
        return startSpectating(player, battles.get(0).getId());
    }

    public boolean startSpectating(class_3222 player, UUID sessionId) {
        if (!canSpectate(player)) return false;
        MinecraftServer server = player.method_5682();
        BattleSession session = BattleManager.getInstance().getBattleById(sessionId);
        // A finished session can still be active, so both flags are checked before a seat is
        // handed out.
        if (session == null || !session.isActive() || session.isFinished()) {
            player.method_7353(BattleLang.toText(server, "spectator.error.battle_ended"), false);
            return false;
        }
        Arena arena = session.getArena();
        // A session without an arena gets a null world and the same error as an unloaded
        // dimension.
        class_3218 world = arena != null ? server.method_3847(arena.getDimension()) : null;
        if (world == null) {
            player.method_7353(BattleLang.toText(server, "spectator.error.arena_unavailable"), false);
            return false;
        }
        class_2338 seat = null;
        // Picks the first row position no spectator of this same arena (compared by identity)
        // holds; with rows A, B and C where A is taken, the seat is B.
        for (class_2338 candidate : arena.getRowPositions()) {
            if (spectators.values().stream().noneMatch(s -> s.arena() == arena && s.seat().equals(candidate))) {
                seat = candidate;
                break;
            }
        }
        if (seat == null) {
            player.method_7353(BattleLang.toText(server, "spectator.error.no_seats"), false);
            return false;
        }

        // The return point and game mode are captured before the mode is switched, so restore gets
        // back the mode the player had before spectating.
        spectators.put(player.method_5667(), new Spectator(sessionId, arena, seat, new PlayerSnapshot(player),
                player.field_13974.method_14257()));
        player.method_7336(class_1934.field_9219);
        // Seats on the negative-Z side face south (+Z) towards the field, the others face north.
        float yaw = seat.method_10260() < arena.getCenter().method_10260() ? 0f : 180f;
        player.method_14251(world, seat.method_10263() + 0.5, seat.method_10264(), seat.method_10260() + 0.5, yaw, 0f);
        player.method_7353(BattleLang.toText(server, "spectator.status.watching", arena.getIndex()), false);
        SafePacketSender.send(player, new ArenaSpectateStatusPacket(true));
        return true;
    }

    public void stopSpectating(class_3222 player) {
        returnPlayer(player, "spectator.status.left");
    }

    /** Returns the player without any message or packet (used on disconnect). */
    public void removeSpectator(class_3222 player) {
        Spectator spectator = spectators.remove(player.method_5667());
        if (spectator != null) {
            restore(player, spectator);
        }
    }

    /** Returns spectators whose battle has ended or who went more than 100 blocks from the arena. */
    public void tick(MinecraftServer server) {
        if (spectators.isEmpty()) return;
        // Removing entries while iterating is allowed here because ConcurrentHashMap iterators are
        // weakly consistent.
        for (Map.Entry<UUID, Spectator> entry : spectators.entrySet()) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // A player who is no longer online is dropped without a restore; removeSpectator
            // covers the disconnect path.
            if (player == null) {
                spectators.remove(entry.getKey());
                continue;
            }
            Spectator spectator = entry.getValue();
            BattleSession session = BattleManager.getInstance().getBattleById(spectator.sessionId());
            if (session == null || !session.isActive()) {
                returnPlayer(player, "spectator.status.left");
            } else if (!player.method_37908().method_27983().equals(spectator.arena().getDimension())
                    || player.method_24515().method_10262(spectator.arena().getCenter()) > 10000.0) {
                returnPlayer(player, "spectator.status.out_of_bounds");
            }
        }
    }

    /**
     * Only the first failing check is reported, in this order: already watching, in an arena
     * battle, in any Cobblemon battle, in the queue.
     */
    private boolean canSpectate(class_3222 player) {
        String error = null;
        if (isSpectating(player)) {
            error = "spectator.error.already_spectating";
        } else if (BattleManager.getInstance().isPlayerInBattle(player)) {
            error = "spectator.error.in_battle";
        } else if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            error = "spectator.error.in_combat";
        } else if (QueueManager.getInstance().isQueued(player)) {
            error = "spectator.error.in_queue";
        }
        if (error != null) {
            player.method_7353(BattleLang.toText(player.method_5682(), error), false);
            return false;
        }
        return true;
    }

    private void returnPlayer(class_3222 player, String messageKey) {
        // Removing first makes a second call, say from tick after a manual stop, find no entry and
        // do nothing.
        Spectator spectator = spectators.remove(player.method_5667());
        if (spectator == null) return;
        restore(player, spectator);
        player.method_7353(BattleLang.toText(player.method_5682(), messageKey), false);
        SafePacketSender.send(player, new ArenaSpectateStatusPacket(false));
    }

    private void restore(class_3222 player, Spectator spectator) {
        PlayerSnapshot back = spectator.returnPoint();
        // If the saved dimension is not loaded, the player stays where they are but still gets
        // their game mode back.
        class_3218 world = player.method_5682().method_3847(back.getDimension());
        if (world != null) {
            player.method_14251(world, back.getPosition().field_1352, back.getPosition().field_1351,
                    back.getPosition().field_1350, back.getYaw(), back.getPitch());
        }
        player.method_7336(spectator.gameMode());
    }
}
