// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** An entity's box size and eye height. */
public record EntityDimensions(float width, float height, float eyeHeight) {
    /** The box standing on {@code pos}, centred on it horizontally. */
    public AABB makeBoundingBox(Vec3 pos) {
        double r = width / 2.0;
        return new AABB(pos.x - r, pos.y, pos.z - r, pos.x + r, pos.y + height, pos.z + r);
    }
}
