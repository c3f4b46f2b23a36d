// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.codec;

/** An encoder written as a method of the value: {@code value.write(buffer)}. */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
