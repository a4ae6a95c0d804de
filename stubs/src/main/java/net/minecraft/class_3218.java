/* Stand-in for Minecraft's ServerWorld (intermediary class_3218, Mojang ServerLevel): a world of the
   stand-in server, spawn at 0 64 0; its players are the online players standing in it. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> registryKey) {
        super(registryKey);
        this.server = server;
    }

    /** getSpawnPos(): the world spawn, 0 64 0 for every stand-in world. */
    public class_2338 method_43126() {
        return new class_2338(0, 64, 0);
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    /** getPlayers() */
    public List<class_3222> method_18456() {
        // A new copy on each call; the game returns the world's own live list.
        List<class_3222> players = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_37908() == this) players.add(p);
        }
        return players;
    }
}
