// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.scores;

/** Something that can have scores, known on the scoreboard by its name. */
public interface ScoreHolder {
    String getScoreboardName();
}
