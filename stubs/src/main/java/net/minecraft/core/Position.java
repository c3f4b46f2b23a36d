// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
