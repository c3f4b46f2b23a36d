/*
 * Accessor: ChunkMap's tracked entities and visible chunk holders.
 */
package tellarix.fakeplayer.mixin;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes ChunkMap's private entityMap, an int-keyed map of tracked entities, and calls its
 * private getVisibleChunkIfPresent, which takes a chunk position as one long key.
 */
@Mixin(ChunkMap.class)
public interface ChunkMapAccessor {
    @Accessor("entityMap")
    Int2ObjectMap<ChunkMap.TrackedEntity> getEntityMap();

    @Invoker("getVisibleChunkIfPresent")
    ChunkHolder invokeGetVisibleChunkIfPresent(long chunkPosKey);
}
