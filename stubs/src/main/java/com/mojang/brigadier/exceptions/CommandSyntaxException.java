/* Stand-in for brigadier's CommandSyntaxException: a command line that cannot be parsed or run, with
   the line and the cursor where it went wrong; getMessage() has brigadier's form. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /**
     * Brigadier builds this from an exception type and a Message; here the message is a plain
     * string.
     */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, true, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message;
        int c = Math.min(input.length(), cursor);
        return message + " at position " + cursor + ": " + (c > CONTEXT_AMOUNT ? "..." : "")
                + input.substring(Math.max(0, c - CONTEXT_AMOUNT), c) + "<--[HERE]";
    }

    public Message getRawMessage() {
        return () -> message;
    }

    public String getInput() { return input; }

    public int getCursor() { return cursor; }
}
