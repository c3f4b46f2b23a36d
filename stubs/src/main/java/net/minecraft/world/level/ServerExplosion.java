// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One explosion: it hurts and pushes the entities in reach, destroys the blocks within the
 * radius (sets them to air) and, with fire, sets some of the cleared spots alight.
 */
public class ServerExplosion {
    private final ServerLevel level;
    private final Entity source;
    private final float radius;
    private final Vec3 center;
    private final boolean fire;
    private final DamageSource damageSource;

    public ServerExplosion(ServerLevel level, Entity source, DamageSource damageSource, Vec3 center, float radius, boolean fire) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
        this.fire = fire;
        this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(source, indirectSource(source, null));
    }

    /** Runs the explosion; answers how many block positions it reached. */
    public int explode() {
        List<BlockPos> blocks = calculateExplodedPositions();
        hurtEntities();
        interactWithBlocks(blocks);
        if (fire) createFire(blocks);
        return blocks.size();
    }

    /** The non-air blocks whose centre lies within the radius. */
    private List<BlockPos> calculateExplodedPositions() {
        List<BlockPos> out = new ArrayList<>();
        int r = Mth.ceil(radius);
        BlockPos c = BlockPos.containing(center);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    BlockPos pos = c.offset(x, y, z);
                    if (Vec3.atCenterOf(pos).distanceTo(center) <= radius && !level.getBlockState(pos).isAir()) out.add(pos);
                }
            }
        }
        return out;
    }

    /**
     * Entities within twice the radius take (i*i + i) / 2 * 7 * 2r + 1 damage, i being 1 at the
     * centre and 0 at the edge, and are pushed away from the centre by i.
     */
    private void hurtEntities() {
        float diameter = radius * 2.0F;
        AABB reach = new AABB(center.x - diameter - 1, center.y - diameter - 1, center.z - diameter - 1,
                center.x + diameter + 1, center.y + diameter + 1, center.z + diameter + 1);
        for (Entity entity : level.getEntities(source, reach)) {
            double dist = entity.position().distanceTo(center) / diameter;
            if (dist > 1.0) continue;
            Vec3 away = new Vec3(entity.getX() - center.x, entity.getEyeY() - center.y, entity.getZ() - center.z);
            if (away.lengthSqr() == 0) continue;
            double impact = 1.0 - dist;
            entity.hurtServer(level, damageSource, (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0));
            entity.push(away.normalize().scale(impact));
        }
    }

    private void interactWithBlocks(List<BlockPos> blocks) {
        for (BlockPos pos : blocks) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** A third of the cleared spots that stand on a solid block catch fire. */
    private void createFire(List<BlockPos> blocks) {
        for (BlockPos pos : blocks) {
            if (level.random.nextInt(3) == 0 && level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).blocksMotion()) {
                level.setBlock(pos, Blocks.FIRE.defaultBlockState(), 3);
            }
        }
    }

    public ServerLevel level() { return level; }

    public Vec3 center() { return center; }

    public Entity getDirectSourceEntity() { return source; }

    /** The living entity behind the explosion: the source itself, or the one its damage names. */
    public LivingEntity getIndirectSourceEntity() { return indirectSource(source, damageSource); }

    private static LivingEntity indirectSource(Entity source, DamageSource damageSource) {
        if (source instanceof LivingEntity living) return living;
        return damageSource != null && damageSource.getEntity() instanceof LivingEntity living ? living : null;
    }
}
