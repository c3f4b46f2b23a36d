// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Selects a hotbar slot on the client. */
public record ClientboundSetHeldSlotPacket(int slot) implements Packet<Object> {
}
