// Replacement for brigadier's CommandSyntaxException: a typed line that does not parse, with its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public Message getRawMessage() {
        return message;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message.getString();
        // Here all input before the cursor shows; brigadier keeps ten characters, marking a cut
        // with "...".
        return message.getString() + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
