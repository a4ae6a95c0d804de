/*
 * Stand-in for Minecraft's ServerCommandSource (intermediary class_2168, Mojang CommandSourceStack):
 * who runs a command (an entity, or the console with none), its server and permission level, and
 * where its feedback goes (the player's chat, or the console).
 */
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final Consumer<class_2561> output;
    private final MinecraftServer server;
    private final class_1297 entity;
    private final String name;
    private final int level;

    /** Host side: a source that sends its output to {@code output}. */
    public class_2168(Consumer<class_2561> output, MinecraftServer server, class_1297 entity, String name, int level) {
        this.output = output;
        this.server = server;
        this.entity = entity;
        this.name = name;
        this.level = level;
    }

    /** sendFeedback(supplier, broadcastToOps) */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored and the feedback always goes to the output; in Minecraft it is
        // also shown to other operators.
        output.accept(feedback.get());
    }

    /** sendError(text): shown in red. */
    public void method_9213(class_2561 message) {
        output.accept(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }

    /** sendMessage(text) */
    public void method_45068(class_2561 message) {
        output.accept(message);
    }

    /** getServer() */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getPlayer(): null unless a server player runs the command. */
    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    /** getEntity() */
    public class_1297 method_9228() {
        return entity;
    }

    /** withLevel(level) */
    public class_2168 method_9206(int level) {
        return level == this.level ? this : new class_2168(output, server, entity, name, level);
    }

    /** hasPermissionLevel(level) */
    @Override
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** The source's name ("Server" for the console; host side). */
    public String getName() {
        return name;
    }
}
