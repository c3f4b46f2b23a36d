// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier.context;

/** An argument's parsed value and where in the line it stood. */
public record ParsedArgument<S, T>(StringRange range, T result) {
}
