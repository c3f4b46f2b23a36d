// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.util;

/** Receives problems met while reading or writing saved data. */
public interface ProblemReporter {
    /** Drops every report. */
    ProblemReporter DISCARDING = problem -> {
    };

    void report(String problem);
}
