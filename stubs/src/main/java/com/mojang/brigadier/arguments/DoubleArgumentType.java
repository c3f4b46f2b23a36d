// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A number within bounds. */
public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() {
        return doubleArg(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min) {
        return doubleArg(min, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        if (value < minimum || value > maximum) {
            reader.setCursor(start);
            // Brigadier's messages for these bounds begin with "Double must not be", not "Number
            // must not be".
            throw CommandSyntaxException.at(reader, value < minimum
                    ? "Number must not be less than " + minimum + ", found " + value
                    : "Number must not be more than " + maximum + ", found " + value);
        }
        return value;
    }

    @Override
    public String toString() {
        // Both bounds are always printed here, whereas Brigadier prints double() when neither
        // bound is set and double(min) when only the minimum is.
        return "double(" + minimum + ", " + maximum + ")";
    }
}
