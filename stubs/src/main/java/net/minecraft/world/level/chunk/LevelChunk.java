// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.chunk;

/** A fully generated chunk. */
public class LevelChunk extends ChunkAccess {
    public LevelChunk(int x, int z) {
        super(x, z);
    }
}
