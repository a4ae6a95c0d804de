/*
 * Stand-in for Minecraft's PlayerManager (intermediary class_3324, Mojang PlayerList): the online
 * players, looked up by UUID or by name (any case), and broadcasts. Its host side connects a player
 * (offline-mode UUID; overworld spawn (0.5 64 0.5), survival, or where it left and in that game mode
 * when it was here before; then Fabric's JOIN fires) and
 * disconnects one (DISCONNECT fires, then the player is marked gone and removed), as the game does.
 */
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    /** Players who left, as the game saves their data: where they were and their game mode. */
    private final Map<UUID, class_3222> saved = new HashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayerList(): the live list of online players. */
    public List<class_3222> method_14571() {
        return players;
    }

    /** getPlayer(uuid) */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) {
            if (p.method_5667().equals(uuid)) return p;
        }
        return null;
    }

    /** getPlayer(name), ignoring case. */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) {
            if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** broadcast(text, overlay): to the console and every player. */
    public void method_43514(class_2561 message, boolean overlay) {
        server.sendMessage(message);
        for (class_3222 p : List.copyOf(players)) {
            p.method_7353(message, overlay);
        }
    }

    /** The offline-mode UUID the game gives a name (host side). */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Connects a player by name and fires JOIN (host side); the player already online if there is one. */
    public class_3222 connect(String name) {
        class_3222 online = method_14566(name);
        // The online player is returned as it is. The game would kick it and log the name in
        // afresh.
        if (online != null) return online;
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        class_3222 player = new class_3222(server, overworld, new GameProfile(offlineUuid(name), name));
        class_3222 last = saved.remove(offlineUuid(name));
        if (last != null) {
            // As the game's saved player data: back where the player left, in the same game mode.
            player.method_14251((class_3218) last.method_37908(), last.method_23317(), last.method_23318(), last.method_23321(), last.method_36454(), last.method_36455());
            player.method_7336(last.field_13974.method_14257());
        } else {
            class_2338 spawn = overworld.method_43126();
            player.method_14251(overworld, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0f, 0.0f);
        }
        player.field_13987 = new class_3244(server, player);
        players.add(player);
        method_43514(class_2561.method_43470(name + " joined the game").method_27692(class_124.field_1054), false);
        PacketSender sender = payload -> ServerPlayNetworking.send(player, payload);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, sender, server);
        return player;
    }

    /** Disconnects a player (host side): DISCONNECT fires, then the player is marked gone and removed. */
    public void disconnect(class_3222 player) {
        if (player.method_14239() || !players.contains(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        player.markDisconnected();
        players.remove(player);
        // This data lives only in this map, as long as this object does; the game writes player
        // data to disk.
        saved.put(player.method_5667(), player);
        method_43514(class_2561.method_43470(player.method_7334().getName() + " left the game").method_27692(class_124.field_1054), false);
    }
}
