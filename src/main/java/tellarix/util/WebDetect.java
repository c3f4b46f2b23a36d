/*
 * Cobwebs between a bot and its target: whether one stops a hit, and a point on the target the
 * bot can aim at past the web.
 */
package tellarix.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

import tellarix.fakeplayer.bot.BotPlayer;

public final class WebDetect {
    private WebDetect() {}

    /** True when a cobweb lies on the line to the target's middle and no point of a living target is clear of webs. */
    public static boolean webBlocksHit(BotPlayer attacker, Entity target) {
        if (!webOnLine(attacker.level(), attacker.getEyePosition(), middle(target.getBoundingBox()))) return false;
        return !(target instanceof LivingEntity living) || clearAimPoint(attacker, living) == null;
    }

    /** A point on the target within entity reach whose line from the eyes has no cobweb, or null. */
    public static @Nullable Vec3 clearAimPoint(ServerPlayer player, LivingEntity target) {
        Vec3 eye = player.getEyePosition();
        double reach = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        AABB b = target.getBoundingBox();
        Vec3 mid = middle(b);
        double w = (b.maxX - b.minX) * 0.4, h = b.maxY - b.minY;
        Vec3[] points = {mid, new Vec3(mid.x, b.minY + h * 0.9, mid.z), new Vec3(mid.x, b.minY + h * 0.1, mid.z),
                mid.add(w, 0, 0), mid.add(-w, 0, 0), mid.add(0, 0, w), mid.add(0, 0, -w)};
        for (Vec3 p : points) {
            if (p.subtract(eye).length() <= reach && !webOnLine(player.level(), eye, p)) return p;
        }
        return null;
    }

    private static Vec3 middle(AABB b) {
        return new Vec3((b.minX + b.maxX) / 2, (b.minY + b.maxY) / 2, (b.minZ + b.maxZ) / 2);
    }

    /** Walks the line in steps of a twentieth of a block and checks each block it enters. */
    private static boolean webOnLine(Level level, Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(d.length() * 20));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = BlockPos.containing(from.x + d.x * t, from.y + d.y * t, from.z + d.z * t);
            if (pos.equals(last)) continue;
            last = pos;
            if (level.getBlockState(pos).is(Blocks.COBWEB)) return true;
        }
        return false;
    }
}
