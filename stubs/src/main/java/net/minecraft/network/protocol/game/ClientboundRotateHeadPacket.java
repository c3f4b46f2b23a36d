// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** An entity's head yaw, in 256 steps a turn. */
public class ClientboundRotateHeadPacket implements Packet<Object> {
    private final int entityId;
    private final byte yHeadRot;

    public ClientboundRotateHeadPacket(Entity entity, byte yHeadRot) {
        this.entityId = entity.getId();
        this.yHeadRot = yHeadRot;
    }

    public int getEntityId() {
        return entityId;
    }

    public byte getYHeadRot() {
        return yHeadRot;
    }
}
