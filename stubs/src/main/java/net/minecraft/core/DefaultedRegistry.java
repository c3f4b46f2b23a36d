// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

/** A registry with a default entry, answered by getValue for unknown ids. */
public interface DefaultedRegistry<T> extends Registry<T> {
    T getValue(Identifier id);
}
