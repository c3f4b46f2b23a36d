// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core;

import net.minecraft.util.Mth;

/** A 16x16x16 section of the world, by section coordinates. */
public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }

    public static SectionPos of(Vec3i blockPos) {
        return of(blockPos.getX() >> 4, blockPos.getY() >> 4, blockPos.getZ() >> 4);
    }

    public static SectionPos of(Position p) {
        return of(Mth.floor(p.x()) >> 4, Mth.floor(p.y()) >> 4, Mth.floor(p.z()) >> 4);
    }

    public int x() { return getX(); }

    public int y() { return getY(); }

    public int z() { return getZ(); }
}
