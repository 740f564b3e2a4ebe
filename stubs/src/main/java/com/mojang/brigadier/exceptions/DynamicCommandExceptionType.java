// Replacement for brigadier's DynamicCommandExceptionType: makes an error whose message names a value.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import java.util.function.Function;

public class DynamicCommandExceptionType {
    private final Function<Object, Message> function;

    public DynamicCommandExceptionType(Function<Object, Message> function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object arg) {
        return new CommandSyntaxException(function.apply(arg));
    }

    /**
     * Brigadier takes an ImmutableStringReader here, reading its string and cursor.
     */
    public CommandSyntaxException createWithContext(String input, int cursor, Object arg) {
        return new CommandSyntaxException(function.apply(arg), input, cursor);
    }
}
