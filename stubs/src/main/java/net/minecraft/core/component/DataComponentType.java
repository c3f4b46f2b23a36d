// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core.component;

/** The key of one kind of item data (food, blocking, ...); the value type is T. */
public interface DataComponentType<T> {
}
