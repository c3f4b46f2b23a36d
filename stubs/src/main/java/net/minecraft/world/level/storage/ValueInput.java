// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.storage;

/** Reads saved values by name. */
public interface ValueInput {
    int getIntOr(String key, int fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    boolean getBooleanOr(String key, boolean fallback);
}
