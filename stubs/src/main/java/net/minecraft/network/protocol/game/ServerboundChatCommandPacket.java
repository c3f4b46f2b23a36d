// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** A command line the player typed, without the slash. */
public record ServerboundChatCommandPacket(String command) implements Packet<Object> {
}
