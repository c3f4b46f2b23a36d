// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Where an entity is now, for clients tracking it. */
public record ClientboundEntityPositionSyncPacket(int id, Vec3 position, float yRot, float xRot, boolean onGround)
        implements Packet<Object> {
    public static ClientboundEntityPositionSyncPacket of(Entity entity) {
        return new ClientboundEntityPositionSyncPacket(entity.getId(), entity.position(), entity.getYRot(),
                entity.getXRot(), entity.onGround());
    }
}
