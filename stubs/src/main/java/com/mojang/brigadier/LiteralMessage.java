// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier;

/** A message that is just a string. */
public record LiteralMessage(String text) implements Message {
    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
