// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.protocol;

/** A message between client and server; the listener that receives it acts on its type. */
public interface Packet<T> {
}
