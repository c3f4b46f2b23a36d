// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
