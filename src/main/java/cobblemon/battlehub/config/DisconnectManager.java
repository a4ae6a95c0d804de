package cobblemon.battlehub.config;

import app.tournament.CommandLang;
import app.tournament.PlayerSnapshot;

import cobblemon.battlehub.CobblemonBattleHUB;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Return points for players taken into an arena. saveReturnPoint keeps where a player stood before
 * the battle; markPendingRestore turns it into a pending restore saved in pending_restores.json, so
 * a player who left is still sent back after a restart; restoreReturnPoint sends the player back
 * now, or to the hub when no return point is known.
 */
public final class DisconnectManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/pending_restores.json");

    /**
     * Kept only in memory, so return points are lost on restart unless markPendingRestore moved
     * them to pendingRestores.
     */
    private static final Map<UUID, PlayerSnapshot> returnPoints = new ConcurrentHashMap<>();
    private static final Map<UUID, PendingRestore> pendingRestores = new ConcurrentHashMap<>();

    private DisconnectManager() {}

    public static void init() {
        load();
    }

    /** Replaces the pending restores with those in the file. */
    public static void load() {
        // Cleared first, so a reload drops entries removed from the file. A failed read leaves the
        // map empty.
        pendingRestores.clear();
        if (!FILE.exists()) return;
        try (FileReader reader = new FileReader(FILE)) {
            Type type = new TypeToken<Map<UUID, PendingRestore>>() {}.getType();
            Map<UUID, PendingRestore> loaded = GSON.fromJson(reader, type);
            if (loaded != null) pendingRestores.putAll(loaded);
            CobblemonBattleHUB.LOGGER.info(CommandLang.translate("arena.restore.log.loaded"), pendingRestores.size());
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("arena.restore.log.load_fail"), e);
        }
    }

    private static void save() {
        FILE.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(FILE)) {
            // The whole map is rewritten on every save.
            GSON.toJson(pendingRestores, writer);
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("arena.restore.log.save_fail"), e);
        }
    }

    /** Applies the pending restore of every player who is online again. */
    public static void tick(MinecraftServer server) {
        if (pendingRestores.isEmpty()) return;
        // The keys are copied because restoreReturnPoint removes entries while this loop runs.
        for (UUID uuid : new ArrayList<>(pendingRestores.keySet())) {
            class_3222 player = server.method_3760().method_14602(uuid);
            // Only players who have a network handler and for whom method_14239 is false are
            // restored. Others stay pending for a later tick.
            if (player != null && player.field_13987 != null && !player.method_14239()) {
                restoreReturnPoint(player, server);
            }
        }
    }

    /**
     * Teleports the player to the overworld spawn. A pending restore is kept, so tick still sends
     * the player back to the return point with its game mode.
     */
    public static void sendToHub(class_3222 player) {
        class_3218 overworld = player.method_5682().method_3847(worldKey("minecraft:overworld"));
        // Without an overworld the player is not moved at all.
        if (overworld == null) return;
        class_2338 spawn = overworld.method_43126();
        // Adding 0.5 puts the player in the middle of the spawn block. Facing is kept.
        player.method_14251(overworld, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, player.method_36454(), player.method_36455());
    }

    public static void clearStoredState(class_3222 player) {
        returnPoints.remove(player.method_5667());
        // The file is rewritten only when a pending entry was actually removed.
        if (pendingRestores.remove(player.method_5667()) != null) save();
    }

    /** Keeps the player's current place as the return point for the battle that starts now. */
    public static void saveReturnPoint(class_3222 player) {
        // Replaces any earlier return point for this player.
        returnPoints.put(player.method_5667(), new PlayerSnapshot(player));
    }

    /** Marks the player's return point as a pending restore and saves it. */
    public static void markPendingRestore(class_3222 player) {
        PlayerSnapshot snapshot = returnPoints.remove(player.method_5667());
        // With no return point saved, nothing becomes pending and the file is not touched.
        if (snapshot == null) return;
        pendingRestores.put(player.method_5667(), new PendingRestore(snapshot));
        save();
    }

    /** Sends the player back to the return point, with its game mode, or else to the hub. */
    public static void restoreReturnPoint(class_3222 player, MinecraftServer server) {
        UUID uuid = player.method_5667();
        PlayerSnapshot snapshot = returnPoints.remove(uuid);
        // Both entries are removed. A pending restore takes precedence over the in-memory return
        // point.
        PendingRestore target = pendingRestores.remove(uuid);
        if (target != null) save();
        else if (snapshot != null) target = new PendingRestore(snapshot);

        // A dimension that resolves to no loaded world falls back to the hub, as does having no
        // target at all.
        class_3218 world = target != null ? server.method_3847(worldKey(target.dimension)) : null;
        if (world == null) {
            sendToHub(player);
            return;
        }
        String name = player.method_5477().getString();
        try {
            player.method_14251(world, target.x, target.y, target.z, target.yaw, target.pitch);
            for (class_1934 mode : class_1934.values()) {
                // The game mode is matched by id. An id that matches no mode leaves the player's
                // mode unchanged.
                if (mode.method_8379() == target.gameModeId) player.method_7336(mode);
            }
            CobblemonBattleHUB.LOGGER.info(CommandLang.translate("arena.restore.log.success"), name, (int) target.x, (int) target.y, (int) target.z);
        } catch (Exception e) {
            // Both entries were already removed above, so a failed teleport is logged but never
            // retried.
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("arena.restore.log.fail"), name, e.toString());
        }
    }

    private static class_5321<class_1937> worldKey(String dimension) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dimension));
    }

    /** A return point in the form kept in pending_restores.json. */
    static class PendingRestore {
        String dimension;
        double x;
        double y;
        double z;
        float yaw;
        float pitch;
        int gameModeId;

        PendingRestore(PlayerSnapshot snapshot) {
            // Stored as the dimension id string, which worldKey turns back into a key on restore.
            this.dimension = snapshot.getDimension().method_29177().toString();
            this.x = snapshot.getPosition().field_1352;
            this.y = snapshot.getPosition().field_1351;
            this.z = snapshot.getPosition().field_1350;
            this.yaw = snapshot.getYaw();
            this.pitch = snapshot.getPitch();
            this.gameModeId = snapshot.getGameModeId();
        }
    }
}
