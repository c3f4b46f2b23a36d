// Plain stand-in for Fabric API, not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.Packet;

/** Sends packets to the other side of one connection. */
@FunctionalInterface
public interface PacketSender {
    void sendPacket(Packet<?> packet);
}
