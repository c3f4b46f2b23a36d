// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column of the level; its blocks are the level's. */
public abstract class ChunkAccess implements BlockGetter {
    protected final Level level;
    private final int x;
    private final int z;

    protected ChunkAccess(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }

    public int getZ() { return z; }

    /** Reads the level at that spot (given in world coordinates, inside this chunk). */
    @Override
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
}
