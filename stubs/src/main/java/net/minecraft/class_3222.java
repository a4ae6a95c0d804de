/*
 * Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222, Mojang ServerPlayer): an
 * online player of the stand-in server. Its messages are printed by the host ([to Name] / [actionbar
 * Name]); its permission level is the server's op level for it; it keeps its game mode, world and
 * position. Not final, and an adventure Audience, as on a server with the adventure platform.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.minecraft.server.MinecraftServer;

import standin.Out;

public class class_3222 extends class_1657 implements Audience {
    /** networkHandler */
    public class_3244 field_13987;
    /** server */
    public final MinecraftServer field_13995;
    /** interactionManager */
    public final class_3225 field_13974 = new class_3225();
    private boolean disconnected;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
    }

    /** isDisconnected() */
    public boolean method_14239() {
        return disconnected;
    }

    /** changeGameMode(mode): false when already in it. */
    public boolean method_7336(class_1934 mode) {
        if (field_13974.method_14257() == mode) return false;
        // Only the mode is stored. The game also updates the player's abilities and tells clients.
        field_13974.setGameMode(mode);
        return true;
    }

    /** teleport(world, x, y, z, yaw, pitch) */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        moveTo(world, x, y, z, yaw, pitch);
    }

    @Override
    public boolean method_7337() {
        return field_13974.method_14257() == class_1934.field_9220;
    }

    @Override
    public void method_7353(class_2561 message, boolean actionBar) {
        if (disconnected) return;
        Out.add(actionBar ? "actionbar" : "to", method_7334().getName(), message);
        standin.ClientLines.received(this, message, null, actionBar);
    }

    /** A chat message from another player (host side): it reaches the client as chat, not as a game message. */
    public void sendChatMessage(class_2561 message, GameProfile sender) {
        if (disconnected) return;
        Out.add("to", method_7334().getName(), message);
        standin.ClientLines.received(this, message, sender, false);
    }

    @Override
    public MinecraftServer method_5682() {
        return field_13995;
    }

    @Override
    public int getPermissionLevel() {
        return field_13995.getPermissionLevel(method_7334());
    }

    @Override
    protected void receiveCommandOutput(class_2561 text) {
        method_7353(text, false);
    }

    /** Marks the player gone: disconnected and removed from its world (host side). */
    public void markDisconnected() {
        this.disconnected = true;
        setRemoved(true);
    }

    @Override
    public void sendMessage(Component message) {
        method_7353(new class_5250(message), false);
    }

    @Override
    public void sendActionBar(Component message) {
        method_7353(new class_5250(message), true);
    }
}
