// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;

/** The level's chunk holders (made as asked: every chunk is loaded) and its tracked entities. */
public class ChunkMap {
    private final Long2ObjectMap<ChunkHolder> visibleChunkMap = Long2ObjectMaps.synchronize(new Long2ObjectOpenHashMap<>());
    private final Int2ObjectMap<TrackedEntity> entityMap = Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<>());
    private final DistanceManager distanceManager = new DistanceManager();

    /** The holder of the chunk with key (x low 32 bits, z high 32 bits), entity-ticking. */
    protected ChunkHolder getVisibleChunkIfPresent(long key) {
        return visibleChunkMap.computeIfAbsent(key, k -> new ChunkHolder(
                new LevelChunk((int) k, (int) (k >>> 32)), ChunkLevel.ENTITY_TICKING_LEVEL));
    }

    public DistanceManager getDistanceManager() { return distanceManager; }

    void addEntity(Entity entity) {
        entityMap.putIfAbsent(entity.getId(), new TrackedEntity(entity));
    }

    void removeEntity(Entity entity) {
        entityMap.remove(entity.getId());
    }

    /** Moves the player's section in the distance manager when it changed. */
    void move(ServerPlayer player) {
        SectionPos now = SectionPos.of(player.position());
        SectionPos was = distanceManager.getPlayerSection(player);
        if (now.equals(was)) return;
        if (was != null) distanceManager.removePlayer(was, player);
        distanceManager.addPlayer(now, player);
    }

    /** An entity the map tracks for the players who see it. */
    public class TrackedEntity {
        private final Entity entity;

        TrackedEntity(Entity entity) {
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
    }
}
