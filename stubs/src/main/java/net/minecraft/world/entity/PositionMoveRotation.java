// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/** A position, a motion and a facing, as a teleport carries them. */
public record PositionMoveRotation(Vec3 position, Vec3 deltaMovement, float yRot, float xRot) {
    public static PositionMoveRotation of(Entity entity) {
        return new PositionMoveRotation(entity.position(), entity.getDeltaMovement(), entity.getYRot(), entity.getXRot());
    }
}
