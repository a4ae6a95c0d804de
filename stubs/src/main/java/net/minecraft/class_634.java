/*
 * Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634, Mojang
 * ClientPacketListener): the client's connection to the stand-in server, as one of its players. A
 * command or chat line sent through it is run by the host console as that player typing it
 * (standin.Console: "NAME: /command", "NAME: text"). Its tab list is the server's online players; its
 * registries are the server's.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

import standin.Console;

public class class_634 {
    private final MinecraftServer server;
    private final UUID playerUuid;
    private final String playerName;
    private final Map<UUID, class_640> entries = new ConcurrentHashMap<>();

    public class_634(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.playerUuid = player.method_5667();
        this.playerName = player.method_7334().getName();
    }

    /** sendCommand(command): the command (no slash) runs on the server as this player typed it. */
    public boolean method_45731(String command) {
        // The line goes to the host console as this player's input, where the game sends a packet
        // to the server.
        new Console(server).run(playerName + ": /" + command);
        return true;
    }

    /** sendChatMessage(message) */
    public void method_45729(String message) {
        new Console(server).run(playerName + ": " + message);
    }

    /** getPlayerList(): an entry per player online on the server. */
    public Collection<class_640> method_2880() {
        List<class_640> list = new ArrayList<>();
        for (class_3222 online : List.copyOf(server.method_3760().method_14571())) {
            list.add(entries.computeIfAbsent(online.method_5667(), uuid -> new class_640(online.method_7334())));
        }
        return list;
    }

    /** getPlayerListEntry(name): by exact profile name, or null. */
    public class_640 method_2874(String name) {
        for (class_640 entry : method_2880()) {
            if (entry.method_2966().getName().equals(name)) return entry;
        }
        return null;
    }

    /** getPlayerListEntry(uuid), or null. */
    public class_640 method_2871(UUID uuid) {
        for (class_640 entry : method_2880()) {
            if (entry.method_2966().getId().equals(uuid)) return entry;
        }
        return null;
    }

    /** getRegistryManager() */
    public class_5455.class_6890 method_29091() {
        return server.method_30611();
    }

    /** The server player this connection plays as, or null once it is no longer online (host side). */
    public class_3222 getServerPlayer() {
        return server.method_3760().method_14602(playerUuid);
    }

    /** The server this connection is to (host side). */
    public MinecraftServer getServer() {
        return server;
    }
}
