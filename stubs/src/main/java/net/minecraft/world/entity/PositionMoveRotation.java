// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/** A position, a motion and a facing, as a teleport carries them. */
public record PositionMoveRotation(Vec3 position, Vec3 deltaMovement, float yRot, float xRot) {
}
