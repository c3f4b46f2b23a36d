// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over a command line, with the small token readers the argument types use. */
public class StringReader implements ImmutableStringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Up to the next space: the text a number or a word is read from. */
    private String token() {
        // Numbers end at the next space in this stub, so 5abc fails as a whole. Brigadier stops at
        // the first character that is not a digit, '.' or '-', so it reads 5 and leaves abc.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    /** A word, or a "quoted phrase" with \" and \\ escapes. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') return readUnquotedString();
        int start = cursor;
        skip();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = read();
            // Any character after a backslash is kept here, whereas Brigadier accepts only a quote
            // or a backslash after one and throws on any other.
            if (c == '\\' && canRead()) out.append(read());
            else if (c == '"') return out.toString();
            else out.append(c);
        }
        // Brigadier leaves the cursor at the end of the line for an unclosed quote, while this
        // stub moves it back to the opening quote.
        cursor = start;
        throw CommandSyntaxException.at(this, "Unclosed quoted string");
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String t = token();
        try {
            if (t.isEmpty()) throw CommandSyntaxException.at(this, "Expected integer");
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.at(this, "Invalid integer '" + t + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String t = token();
        try {
            if (t.isEmpty()) throw CommandSyntaxException.at(this, "Expected number");
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.at(this, "Invalid number '" + t + "'");
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String t = readUnquotedString();
        if (t.equals("true")) return true;
        if (t.equals("false")) return false;
        cursor = start;
        throw CommandSyntaxException.at(this, "Expected true or false, found '" + t + "'");
    }
}
