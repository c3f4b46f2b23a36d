// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

/** A line that does not fit the command tree; the message names what went wrong and where. */
public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** An error with a plain text at the reader's cursor. */
    public static CommandSyntaxException at(ImmutableStringReader reader, String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text)).createWithContext(reader);
    }

    /** The text, then (when the line is known) the part of the line read so far. */
    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) return text;
        int from = Math.max(0, cursor - 10);
        return text + " at position " + cursor + ": " + (from > 0 ? "..." : "")
                + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }

    public CommandExceptionType getType() {
        return type;
    }
}
