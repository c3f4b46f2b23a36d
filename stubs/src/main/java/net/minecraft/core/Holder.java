// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

/** A reference to a registry value. */
public interface Holder<T> {
    T value();

    default boolean is(Holder<T> other) {
        return value() == other.value();
    }

    /** The id of a registered value, "[unregistered]" for a direct one. */
    default String getRegisteredName() {
        return "[unregistered]";
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }

    /** A value with the id it is registered under. */
    record Reference<T>(Identifier id, T value) implements Holder<T> {
        @Override
        public String getRegisteredName() {
            return id.toString();
        }
    }
}
