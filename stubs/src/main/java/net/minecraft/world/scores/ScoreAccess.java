// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.scores;

/** One score of one holder in one objective. */
public interface ScoreAccess {
    int get();

    void set(int value);

    default void add(int amount) {
        set(get() + amount);
    }
}
