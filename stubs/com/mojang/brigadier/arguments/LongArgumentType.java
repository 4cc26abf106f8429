// Stand-in for Brigadier's LongArgumentType (com.mojang.brigadier.arguments): a long within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static LongArgumentType longArg() {
        return longArg(Long.MIN_VALUE);
    }

    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min, Long.MAX_VALUE);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(String word) throws CommandSyntaxException {
        if (word.isEmpty() || "0123456789.-".indexOf(word.charAt(0)) < 0) {
            throw new CommandSyntaxException("Expected long");
        }
        long value;
        try {
            // The whole word is parsed, so "7x" is an invalid long here, while Brigadier reads "7"
            // and then reports trailing data.
            value = Long.parseLong(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid long '" + word + "'");
        }
        if (value < minimum) throw new CommandSyntaxException("Long must not be less than " + minimum + ", found " + value);
        if (value > maximum) throw new CommandSyntaxException("Long must not be more than " + maximum + ", found " + value);
        return value;
    }
}
