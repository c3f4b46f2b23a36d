// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

/** The receiving end of a {@link Connection}. */
public interface PacketListener {
    /** Acts on a packet that arrived, on the receiving side's thread. */
    void handlePacket(Packet<?> packet);

    void onDisconnect(DisconnectionDetails details);

    default void tick() {
    }
}
