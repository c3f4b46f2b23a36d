// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.syncher;

/** The key of one synced entity value. */
public record EntityDataAccessor<T>(int id) {
}
