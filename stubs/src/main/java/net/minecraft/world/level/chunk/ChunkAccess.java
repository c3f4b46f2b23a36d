// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.chunk;

/** A 16x16 column of a level, by chunk coordinates (its blocks are read through the level). */
public abstract class ChunkAccess {
    private final int x;
    private final int z;

    protected ChunkAccess(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }

    public int getZ() { return z; }
}
