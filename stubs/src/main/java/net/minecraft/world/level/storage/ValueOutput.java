// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.storage;

/** Writes values to be saved, by name. */
public interface ValueOutput {
    void putInt(String key, int value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);
}
