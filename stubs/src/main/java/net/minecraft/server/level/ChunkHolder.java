// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Holds one loaded chunk and its ticket level. */
public class ChunkHolder {
    private final LevelChunk chunk;
    private final int ticketLevel;

    public ChunkHolder(LevelChunk chunk, int ticketLevel) {
        this.chunk = chunk;
        this.ticketLevel = ticketLevel;
    }

    /** The chunk, if it has reached the status (every chunk here is full). */
    public ChunkAccess getChunkIfPresent(ChunkStatus status) {
        return ChunkLevel.byStatus(status) >= ticketLevel ? chunk : null;
    }

    public int getTicketLevel() { return ticketLevel; }
}
