// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** A fully generated chunk of a level. */
public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, int x, int z) {
        super(level, x, z);
    }

    public Level getLevel() { return level; }
}
