// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.chunk.status;

/** How far a chunk is generated; the stand-in's chunks are all FULL. */
public class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus("full", 1);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public int getIndex() { return index; }

    @Override
    public String toString() { return name; }
}
