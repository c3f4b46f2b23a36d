// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier;

/** Read-only view of a line being parsed. */
public interface ImmutableStringReader {
    String getString();

    int getCursor();

    default boolean canRead(int length) {
        return getCursor() + length <= getString().length();
    }

    default boolean canRead() {
        return canRead(1);
    }

    default char peek() {
        return getString().charAt(getCursor());
    }

    default String getRemaining() {
        return getString().substring(getCursor());
    }
}
