/*
 * Ray traces along a player's look vector: the block it looks at (outline shapes, as the game's
 * own pick, so cobwebs count) and the nearest entity whose box the ray crosses within reach.
 */
package tellarix.fakeplayer.util;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class RayTrace {
    private RayTrace() {}

    /** The nearer of the looked-at block and the looked-at entity within reach, or the block trace's miss. */
    public static HitResult rayTrace(ServerPlayer player, float partialTicks, double reach, boolean includeFluids) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(look(player).scale(reach));
        HitResult block = player.level().clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                includeFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, player));
        double max = block.getType() == HitResult.Type.MISS ? reach * reach : block.getLocation().subtract(eye).lengthSqr();
        EntityHitResult entity = rayTraceEntities(player, partialTicks, reach, max);
        return entity != null ? entity : block;
    }

    /** The nearest entity the look ray crosses closer than the square root of reachSquared, or null. */
    public static @Nullable EntityHitResult rayTraceEntities(ServerPlayer player, float partialTicks, double reach, double reachSquared) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(look(player).scale(reach));
        EntityHitResult best = null;
        double bestSq = reachSquared;
        for (Entity e : player.level().getAllEntities()) {
            if (e == player || e.isRemoved() || e.isSpectator() || e == player.getVehicle()) continue;
            // A ray that starts inside the box hits at the eye.
            Optional<Vec3> hit = e.getBoundingBox().contains(eye) ? Optional.of(eye) : e.getBoundingBox().clip(eye, end);
            if (hit.isEmpty()) continue;
            double sq = hit.get().subtract(eye).lengthSqr();
            if (sq < bestSq) {
                bestSq = sq;
                best = new EntityHitResult(e, hit.get());
            }
        }
        return best;
    }

    private static Vec3 look(ServerPlayer player) {
        return Vec3.directionFromRotation(player.getXRot(), player.getYRot());
    }
}
