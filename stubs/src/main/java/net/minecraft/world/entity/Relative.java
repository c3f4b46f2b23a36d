// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity;

/** Which parts of a teleport are relative to where the entity is now. */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
