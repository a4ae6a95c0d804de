/*
 * Stand-in for Minecraft's CommandManager (intermediary class_2170, Mojang Commands): the server's
 * brigadier dispatcher and the game's way of running a command line on it. A line that fails to
 * parse or throws is reported to the source, as the game does, never thrown; every line run through
 * method_44252 is also kept in a list. Before a line runs, architectury's CommandPerformEvent is
 * fired with it, as architectury does in the game; a listener that interrupts cancels it. The
 * game's own commands that the mod or its data use are registered here: /say and /me (the line
 * goes to every player and the console) and /give PLAYER ITEM [COUNT] (the stack goes to the
 * player's inventory list; a [host] line says what was given).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.architectury.event.events.common.CommandPerformEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.Out;

public class class_2170 {
    private static final Logger LOGGER = LoggerFactory.getLogger("CommandManager");

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final List<String> prefixedCommands = Collections.synchronizedList(new ArrayList<>());

    public class_2170() {
        dispatcher.register(method_9247("say").requires(source -> source.method_9259(2))
                .then(method_9244("message", StringArgumentType.greedyString())
                        .executes(context -> broadcast(context, "message", "[" + context.getSource().getName() + "] "))));
        dispatcher.register(method_9247("me")
                .then(method_9244("action", StringArgumentType.greedyString())
                        .executes(context -> broadcast(context, "action", "* " + context.getSource().getName() + " "))));
        // Any text up to the next space is taken as the id; Minecraft parses and checks the item
        // while parsing the line.
        ArgumentType<String> item = reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            return reader.getString().substring(start, reader.getCursor());
        };
        // One player here; Minecraft's /give takes a selector of many players.
        dispatcher.register(method_9247("give").requires(source -> source.method_9259(2))
                .then(method_9244("targets", class_2186.method_9305())
                        .then(method_9244("item", item)
                                .executes(context -> give(context, 1))
                                .then(method_9244("count", IntegerArgumentType.integer(1))
                                        .executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));
    }

    /** /say and /me: every player and the console get the line. */
    private static int broadcast(CommandContext<class_2168> context, String argument, String prefix) {
        class_2168 source = context.getSource();
        String text = context.getArgument(argument, String.class);
        class_2561 line = class_2561.method_43470(prefix + text);
        source.method_9211().sendMessage(line);
        for (class_3222 player : source.method_9211().method_3760().method_14571()) player.method_7353(line, false);
        return 1;
    }

    /** /give: the item by id (namespace minecraft when none) goes to the player's inventory list. */
    private static int give(CommandContext<class_2168> context, int count) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "targets");
        String id = context.getArgument("item", String.class);
        // An id with bad characters throws class_151, which execute reports as an unexpected
        // error; Minecraft gives a syntax error.
        class_2960 key = class_2960.method_60654(id.contains(":") ? id : "minecraft:" + id);
        class_1792 item = class_7923.field_41178.method_10223(key);
        if (item == class_1802.field_8162) {
            context.getSource().method_9213(class_2561.method_43470("Unknown item '" + id + "'"));
            return 0;
        }
        // The whole count goes into one entry; Minecraft splits it into full-size stacks and drops
        // what does not fit.
        player.inventory.add(new class_1799(item, count));
        Out.add("host", null, "give: " + player.method_5477().getString() + " got " + count + " " + key
                + " (inventory now " + player.inventory + ")", null);
        context.getSource().method_9226(() -> class_2561.method_43470("Gave " + count + " [" + key + "] to " + player.method_5477().getString()), true);
        return 1;
    }

    /** literal(name) */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** argument(name, type) */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** executeWithPrefix(source, command): runs a command line, with or without its slash. */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        prefixedCommands.add(line);
        execute(source, line);
    }

    /** The dispatcher commands are registered on (host side). */
    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }

    /** The command lines run through method_44252 so far, oldest first (host side). */
    public List<String> getPrefixedCommands() {
        synchronized (prefixedCommands) {
            return List.copyOf(prefixedCommands);
        }
    }

    /** Runs one command line (no slash) as the game does: errors go to the source (host side). */
    public int execute(class_2168 source, String command) {
        try {
            if (CommandPerformEvent.EVENT.invoker().act(new CommandPerformEvent(new ParseResults<>(new CommandContextBuilder<>(source),
                    new StringReader(command)))).interruptsFurtherEvaluation()) return 0;
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                class_5250 context = class_2561.method_43473().method_27692(class_124.field_1080);
                if (cursor > 10) context.method_10852(class_2561.method_43470("..."));
                context.method_10852(class_2561.method_43470(e.getInput().substring(Math.max(0, cursor - 10), cursor)));
                if (cursor < e.getInput().length()) {
                    context.method_10852(class_2561.method_43470(e.getInput().substring(cursor)).method_27695(class_124.field_1061, class_124.field_1073));
                }
                context.method_10852(class_2561.method_43470("<--[HERE]").method_27695(class_124.field_1061, class_124.field_1056));
                source.method_9213(context);
            }
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

    /** CommandManager.RegistrationEnvironment */
    public enum class_5364 {
        /** DEDICATED */ field_25420,
        /** INTEGRATED */ field_25421
    }
}
