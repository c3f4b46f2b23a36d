// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core;

/** A reference to a registry value. */
public interface Holder<T> {
    T value();

    default boolean is(Holder<T> other) {
        return value() == other.value();
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }
}
