// Plain stand-in for Brigadier, written for this project; not the real library.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** A set of completions for one span of the line. */
public class Suggestions {
    private final StringRange range;
    private final List<Suggestion> list;

    public Suggestions(StringRange range, List<Suggestion> list) {
        this.range = range;
        this.list = list;
    }

    public StringRange getRange() {
        return range;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(StringRange.at(0), List.of()));
    }

    /** All completions of the parts, each text once, sorted ignoring case. */
    public static Suggestions merge(String command, Collection<Suggestions> parts) {
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        StringRange range = null;
        for (Suggestions part : parts) {
            for (Suggestion s : part.list) {
                byText.putIfAbsent(s.getText(), s);
                range = range == null ? s.getRange() : StringRange.encompassing(range, s.getRange());
            }
        }
        List<Suggestion> list = new ArrayList<>(byText.values());
        list.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(range == null ? StringRange.at(command.length()) : range, List.copyOf(list));
    }
}
