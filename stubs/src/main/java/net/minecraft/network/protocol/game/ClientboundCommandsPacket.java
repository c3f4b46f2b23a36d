// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.protocol.game;

import com.mojang.brigadier.tree.RootCommandNode;
import net.minecraft.client.multiplayer.ClientSuggestionProvider;
import net.minecraft.network.protocol.Packet;

/** The command tree the player may use, copied node by node from the server's dispatcher. */
public record ClientboundCommandsPacket(RootCommandNode<ClientSuggestionProvider> root) implements Packet<Object> {
}
