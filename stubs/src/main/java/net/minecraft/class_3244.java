/*
 * Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244, Mojang
 * ServerGamePacketListenerImpl): a player's connection. Titles sent through it are printed by the host
 * ([title Name] / [subtitle Name]); disconnect prints [kick Name] and takes the player off the server once the
 * queued tasks run.
 */
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import standin.Out;

public class class_3244 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    /** getPlayer() */
    public class_3222 method_32311() {
        return player;
    }

    /** sendPacket(packet) */
    public void method_14364(class_2596<?> packet) {
        if (player.method_14239()) return;
        String name = player.method_7334().getName();
        // Any other packet is dropped silently; the game sends every packet.
        if (packet instanceof class_5904 title) {
            Out.add("title", name, title.text);
        } else if (packet instanceof class_5903 subtitle) {
            Out.add("subtitle", name, subtitle.text);
        }
    }

    /** disconnect(reason): the player is kicked; as in the game, the connection closes and the
     *  player leaves afterwards, on the server thread. */
    public void method_52396(class_2561 reason) {
        if (player.method_14239()) return;
        Out.add("kick", player.method_7334().getName(), reason);
        server.execute(() -> server.method_3760().disconnect(player));
    }
}
