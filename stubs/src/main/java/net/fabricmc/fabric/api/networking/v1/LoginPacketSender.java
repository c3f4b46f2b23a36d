// Plain stand-in for Fabric API, not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** Sends login queries to the connecting client. */
public interface LoginPacketSender extends PacketSender {
    void sendPacket(Identifier channel, FriendlyByteBuf buf);
}
