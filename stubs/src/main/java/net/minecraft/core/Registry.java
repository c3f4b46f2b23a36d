// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Entries by id. */
public interface Registry<T> extends Iterable<T> {
    Optional<T> getOptional(Identifier id);

    Identifier getKey(T value);

    default Optional<Holder.Reference<T>> get(Identifier id) {
        return getOptional(id).map(v -> new Holder.Reference<>(id, v));
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }
}
