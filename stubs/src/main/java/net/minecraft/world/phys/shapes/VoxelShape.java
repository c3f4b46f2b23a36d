// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape made of boxes (a full block is one unit box, an empty shape has none). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }

    public VoxelShape move(Vec3i by) { return move(by.getX(), by.getY(), by.getZ()); }

    /**
     * How far the moving box can go along the axis (up to distance, either sign) before it
     * touches this shape.
     */
    public double collide(Direction.Axis axis, AABB moving, double distance) {
        for (AABB b : boxes) {
            if (Math.abs(distance) < 1.0E-7) return 0;
            boolean overlapX = axis == Direction.Axis.X || (moving.maxX > b.minX + 1.0E-7 && moving.minX < b.maxX - 1.0E-7);
            boolean overlapY = axis == Direction.Axis.Y || (moving.maxY > b.minY + 1.0E-7 && moving.minY < b.maxY - 1.0E-7);
            boolean overlapZ = axis == Direction.Axis.Z || (moving.maxZ > b.minZ + 1.0E-7 && moving.minZ < b.maxZ - 1.0E-7);
            if (!overlapX || !overlapY || !overlapZ) continue;
            double lo = axis.choose(b.minX, b.minY, b.minZ), hi = axis.choose(b.maxX, b.maxY, b.maxZ);
            double mLo = axis.choose(moving.minX, moving.minY, moving.minZ), mHi = axis.choose(moving.maxX, moving.maxY, moving.maxZ);
            if (distance > 0 && mHi <= lo + 1.0E-7) distance = Math.min(distance, lo - mHi);
            else if (distance < 0 && mLo >= hi - 1.0E-7) distance = Math.max(distance, hi - mLo);
        }
        return distance;
    }

    /** The first point where the segment from..to meets this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        double best = Double.MAX_VALUE;
        AABB hitBox = null;
        for (AABB b : boxes) {
            AABB placed = b.move(pos.getX(), pos.getY(), pos.getZ());
            double t = placed.clipFraction(from, to);
            if (t >= 0 && t < best) {
                best = t;
                hitBox = placed;
            }
        }
        if (hitBox == null) return null;
        Vec3 at = from.lerp(to, best);
        Vec3 d = to.subtract(from);
        Direction face;
        // A segment that starts inside a box reports the face opposite its travel and the start
        // point itself, while the game tests a point nudged 0.001 of the segment forward and
        // reports that point.
        if (best == 0) face = Direction.getApproximateNearest(from.x - to.x, from.y - to.y, from.z - to.z);
        else if (Math.abs(at.x - hitBox.minX) < 1.0E-7 && d.x > 0) face = Direction.WEST;
        else if (Math.abs(at.x - hitBox.maxX) < 1.0E-7 && d.x < 0) face = Direction.EAST;
        else if (Math.abs(at.y - hitBox.minY) < 1.0E-7 && d.y > 0) face = Direction.DOWN;
        else if (Math.abs(at.y - hitBox.maxY) < 1.0E-7 && d.y < 0) face = Direction.UP;
        else if (Math.abs(at.z - hitBox.minZ) < 1.0E-7 && d.z > 0) face = Direction.NORTH;
        else face = Direction.SOUTH;
        return new BlockHitResult(at, face, pos, best == 0);
    }
}
