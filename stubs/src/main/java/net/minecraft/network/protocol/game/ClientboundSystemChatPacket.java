// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** A system message for the player's chat (or the action bar when overlay). */
public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<Object> {
}
