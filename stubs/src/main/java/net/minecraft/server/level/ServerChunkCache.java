// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

/** The server level's chunk source. */
public class ServerChunkCache {
    public final ChunkMap chunkMap = new ChunkMap();

    /** Starts tracking the entity (as the level does for each entity it adds). */
    public void addEntity(Entity entity) { chunkMap.addEntity(entity); }

    public void removeEntity(Entity entity) { chunkMap.removeEntity(entity); }

    /** Updates where the player is for chunk loading. */
    public void move(ServerPlayer player) { chunkMap.move(player); }
}
