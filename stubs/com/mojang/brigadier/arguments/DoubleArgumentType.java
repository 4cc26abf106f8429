// Stand-in for Brigadier's DoubleArgumentType (com.mojang.brigadier.arguments): a double within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        // This check covers the whole word, so "1.5x" is an invalid double here, while Brigadier
        // reads only "1.5" and the dispatcher then reports trailing data.
        if (word.isEmpty() || "0123456789.-".indexOf(word.charAt(0)) < 0) {
            throw new CommandSyntaxException("Expected double");
        }
        double value;
        try {
            // Only digits, a point and a minus, as Brigadier reads numbers (no exponents, no NaN).
            if (!word.matches("-?[0-9]*\\.?[0-9]*")) throw new NumberFormatException(word);
            value = Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + word + "'");
        }
        if (value < minimum) throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + value);
        if (value > maximum) throw new CommandSyntaxException("Double must not be more than " + maximum + ", found " + value);
        return value;
    }
}
