// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.util.debug;

/** A kind of debug information a player can subscribe to; the stand-in sends none. */
public class DebugSubscription<T> {
}
