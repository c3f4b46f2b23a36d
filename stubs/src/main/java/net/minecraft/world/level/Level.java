// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A flat world: stone up to y 59, dirt 60..62, grass at 63, air above, every chunk loaded; plus
 * the blocks set since, and a list of entities. A client view (ClientLevel) shares the contents
 * of the server level it shows.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    public static final int SURFACE_Y = 63;
    /** Half the world border's side. */
    public static final double BORDER = 2.9999984E7;

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final Contents contents;
    private final DamageSources damageSources = new DamageSources();

    /** Blocks set since generation, entities and time; shared with client views. */
    protected static final class Contents {
        public final Map<Long, BlockState> changed = new ConcurrentHashMap<>();
        public final List<Entity> entities = new CopyOnWriteArrayList<>();
        public volatile int topChangedY = MIN_Y - 1;
        public volatile long gameTime;
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.contents = new Contents();
    }

    /** A view that shows the same blocks, entities and time as shown. */
    protected Level(Level shown, boolean clientSide) {
        this.dimension = shown.dimension;
        this.clientSide = clientSide;
        this.contents = shown.contents;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    public DamageSources damageSources() { return damageSources; }

    public long getGameTime() { return contents.gameTime; }

    public int getMinY() { return MIN_Y; }

    public int getMaxY() { return MAX_Y; }

    public boolean isOutsideBuildHeight(int y) { return y < MIN_Y || y > MAX_Y; }

    /** Every chunk is loaded. */
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    /** The block the flat generator puts at height y. */
    public static BlockState generated(int y) {
        if (y < MIN_Y || y > SURFACE_Y) return Blocks.AIR.defaultBlockState();
        if (y == SURFACE_Y) return Blocks.GRASS_BLOCK.defaultBlockState();
        return y >= 60 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        BlockState set = contents.changed.get(pos.asLong());
        return set != null ? set : generated(pos.getY());
    }

    /** Places the state (flags as in the game; here every change is immediate); false if nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY()) || getBlockState(pos) == state) return false;
        if (state == generated(pos.getY())) {
            contents.changed.remove(pos.asLong());
        } else {
            contents.changed.put(pos.asLong(), state);
            if (!state.isAir() && pos.getY() > contents.topChangedY) contents.topChangedY = pos.getY();
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** One above the highest block in the column that counts for the heightmap type. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = Math.max(SURFACE_Y, contents.topChangedY); y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(pos.set(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    /** Breaking progress (0..9, -1 to clear) is only drawn by clients; the stand-in draws no cracks. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    /** Whether the entity may change the block: inside the world border and build height. */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && Math.abs(pos.getX() + 0.5) < BORDER && Math.abs(pos.getZ() + 0.5) < BORDER;
    }

    // ---- entities

    public List<Entity> getAllEntities() { return Collections.unmodifiableList(contents.entities); }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : contents.entities) {
            if (e instanceof Player p && !e.isRemoved()) out.add(p);
        }
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    /** Entities (not removed, not except) whose box meets the given box. */
    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : contents.entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box)) out.add(e);
        }
        return out;
    }

    // ---- collision

    /** The collision shapes (placed in the world) of the blocks that meet the box. */
    public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    VoxelShape s = getBlockState(pos.set(x, y, z)).getCollisionShape(this, pos);
                    if (s.isEmpty()) continue;
                    s = s.move(pos);
                    if (s.toAabbs().stream().anyMatch(b -> b.intersects(box))) out.add(s);
                }
            }
        }
        return out;
    }

    /** The boxes of the entities the given entity cannot pass through (those that can be collided with). */
    public List<VoxelShape> getEntityCollisions(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (Entity e : getEntities(entity, box.inflate(1.0E-7))) {
            if (e.canBeCollidedWith(entity)) out.add(Shapes.create(e.getBoundingBox()));
        }
        return out;
    }

    public boolean noBlockCollision(Entity entity, AABB box) { return getBlockCollisions(entity, box).isEmpty(); }

    public boolean noEntityCollision(Entity entity, AABB box) { return getEntityCollisions(entity, box).isEmpty(); }

    public boolean noBorderCollision(Entity entity, AABB box) {
        return box.minX > -BORDER && box.maxX < BORDER && box.minZ > -BORDER && box.maxZ < BORDER;
    }

    /** No block, hard entity or world border in the box. */
    public boolean noCollision(Entity entity, AABB box) {
        return noBlockCollision(entity, box) && noEntityCollision(entity, box) && noBorderCollision(entity, box);
    }

    public boolean collidesWithSuffocatingBlock(Entity entity, AABB box) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    BlockState s = getBlockState(pos.set(x, y, z));
                    if (s.isSuffocating(this, pos) && Shapes.joinIsNotEmpty(s.getCollisionShape(this, pos).move(pos),
                            Shapes.create(box), net.minecraft.world.phys.shapes.BooleanOp.AND)) return true;
                }
            }
        }
        return false;
    }

    /** Of the blocks whose collision shape meets the box, the one nearest the entity. */
    public Optional<BlockPos> findSupportingBlock(Entity entity, AABB box) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    VoxelShape s = getBlockState(pos.set(x, y, z)).getCollisionShape(this, pos).move(pos);
                    if (!Shapes.joinIsNotEmpty(s, Shapes.create(box), net.minecraft.world.phys.shapes.BooleanOp.AND)) continue;
                    double d = Vec3.atCenterOf(pos).distanceToSqr(entity.position());
                    if (d < bestDist || d == bestDist && pos.compareTo(best) < 0) {
                        bestDist = d;
                        best = pos.immutable();
                    }
                }
            }
        }
        return Optional.ofNullable(best);
    }

    /** The first block along the ray whose shape (as the context picks) it meets, or a miss at its end. */
    public BlockHitResult clip(ClipContext c) {
        Vec3 from = c.getFrom(), to = c.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int endX = Mth.floor(to.x), endY = Mth.floor(to.y), endZ = Mth.floor(to.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tDx = sx == 0 ? Double.MAX_VALUE : sx / dx, tDy = sy == 0 ? Double.MAX_VALUE : sy / dy, tDz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tX = sx == 0 ? Double.MAX_VALUE : ((sx > 0 ? x + 1 : x) - from.x) / dx;
        double tY = sy == 0 ? Double.MAX_VALUE : ((sy > 0 ? y + 1 : y) - from.y) / dy;
        double tZ = sz == 0 ? Double.MAX_VALUE : ((sz > 0 ? z + 1 : z) - from.z) / dz;
        int steps = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z);
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = c.getBlockShape(getBlockState(pos), this, pos).clip(from, to, pos);
            if (hit != null) return hit;
            if (tX <= tY && tX <= tZ) {
                x += sx;
                tX += tDx;
            } else if (tY <= tZ) {
                y += sy;
                tY += tDy;
            } else {
                z += sz;
                tZ += tDz;
            }
        }
        return BlockHitResult.miss(to, Direction.getApproximateNearest(from.x - to.x, from.y - to.y, from.z - to.z), BlockPos.containing(to));
    }
}
