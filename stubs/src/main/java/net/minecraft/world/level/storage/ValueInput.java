// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.storage;

import java.util.Optional;

/** Reads saved values by name. */
public interface ValueInput {
    Optional<ValueInput> child(String key);

    Optional<Integer> getInt(String key);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    boolean getBooleanOr(String key, boolean fallback);

    Optional<String> getString(String key);

    String getStringOr(String key, String fallback);
}
