// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** A ValueOutput writing into a CompoundTag (buildResult). */
public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag = new CompoundTag();

    /**
     * Both arguments are ignored here, while the game's TagValueOutput keeps them for encoding and
     * problem reports.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput();
    }

    public CompoundTag buildResult() { return tag; }

    @Override
    public void putInt(String key, int value) { tag.putInt(key, value); }

    @Override
    public void putFloat(String key, float value) { tag.putFloat(key, value); }

    @Override
    public void putDouble(String key, double value) { tag.putDouble(key, value); }

    @Override
    public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
}
