// Stand-in for Brigadier's StringArgumentType (com.mojang.brigadier.arguments): a single word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private static final StringArgumentType WORD = new StringArgumentType();

    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return WORD;
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // Any non-empty word passes here; Brigadier's word() reads only letters, digits and _ - .
        // +.
        if (word.isEmpty()) throw new CommandSyntaxException("Expected string");
        return word;
    }
}
