// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

/** A mod payload for the client: its channel and its encoded bytes. */
public record ClientboundCustomPayloadPacket(Identifier id, byte[] data) implements Packet<Object> {
}
