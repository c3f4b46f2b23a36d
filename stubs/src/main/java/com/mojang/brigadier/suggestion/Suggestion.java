// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/** One completion: the text that replaces the given span of the line. */
public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
