/*
 * Stand-in for Minecraft's CommandManager (intermediary class_2170, Mojang Commands): the server's
 * brigadier dispatcher and the game's way of running a command line on it. A line that fails to
 * parse or throws is reported to the source, as the game does, never thrown; every line run through
 * method_44252 is also kept in a list.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_2170 {
    private static final Logger LOGGER = LoggerFactory.getLogger("CommandManager");

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final List<String> prefixedCommands = Collections.synchronizedList(new ArrayList<>());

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
