// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Ticket levels: the lower, the more loaded (33 full, 32 block ticking, 31 entity ticking). */
public final class ChunkLevel {
    public static final int FULL_CHUNK_LEVEL = 33;
    public static final int ENTITY_TICKING_LEVEL = 31;

    private ChunkLevel() {
    }

    /** The highest ticket level at which a chunk reaches the status. */
    public static int byStatus(ChunkStatus status) {
        return FULL_CHUNK_LEVEL + ChunkStatus.FULL.getIndex() - status.getIndex();
    }
}
