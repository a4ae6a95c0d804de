/*
 * Stand-in for brigadier's CommandDispatcher: a compact real dispatcher. It parses a command line
 * against the registered tree (literals first, then arguments; nodes whose requirement fails for the
 * source are invisible; a redirect continues from its target's children), then runs the command of
 * the node where the line ends, or throws CommandSyntaxException with brigadier's messages.
 */
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Parses a line depth-first over the registered tree and runs the command of the first branch that
 * consumes the whole line, unlike brigadier, which parses every candidate branch and keeps the
 * best one; on failure it throws the error that got furthest.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {}

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        List<CommandSyntaxException> errors = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            // Each child parses copies of the reader and arguments, so a failed branch leaves the
            // caller's state untouched.
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(childReader, childArguments);
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            childReader.getString(), childReader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (!childReader.canRead()) {
                if (child.getCommand() != null) {
                    arguments.clear();
                    arguments.putAll(childArguments);
                    return child.getCommand();
                }
                errors.add(new CommandSyntaxException("Unknown or incomplete command, see below for error",
                        childReader.getString(), childReader.getCursor()));
                continue;
            }
            childReader.skip();
            CommandNode<S> next = child.getRedirect() != null ? child.getRedirect() : child;
            try {
                Command<S> command = parse(next, childReader, source, childArguments);
                arguments.clear();
                arguments.putAll(childArguments);
                return command;
            } catch (CommandSyntaxException e) {
                errors.add(e);
            }
        }
        CommandSyntaxException furthest = null;
        for (CommandSyntaxException e : errors) {
            if (furthest == null || e.getCursor() > furthest.getCursor()) furthest = e;
        }
        if (furthest != null) throw furthest;
        throw new CommandSyntaxException(node == root ? "Unknown or incomplete command, see below for error"
                : "Incorrect argument for command", reader.getString(), start);
    }
}
