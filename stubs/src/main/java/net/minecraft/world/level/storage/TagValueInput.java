// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** A ValueInput reading a CompoundTag. */
public class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * The reporter and registries are ignored here, while the game's TagValueInput keeps them for
     * decoding and problem reports.
     */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }

    @Override
    public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }

    @Override
    public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
}
