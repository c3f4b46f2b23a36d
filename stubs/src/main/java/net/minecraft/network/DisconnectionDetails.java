// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

/** Why a connection ended. */
public record DisconnectionDetails(Component reason) {
}
