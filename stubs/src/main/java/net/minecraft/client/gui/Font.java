// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.gui;

/** A fixed-width font: every character is 6 pixels wide and a line is 9 pixels high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String s) {
        return s == null ? 0 : s.codePointCount(0, s.length()) * CHAR_WIDTH;
    }

    /** The longest start of {@code s} that is at most {@code maxWidth} pixels wide. */
    public String plainSubstrByWidth(String s, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (s.codePointCount(0, s.length()) <= chars) return s;
        return s.substring(0, s.offsetByCodePoints(0, chars));
    }
}
