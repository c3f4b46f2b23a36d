// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity;

/** A mount whose jump the rider charges by holding the jump key. */
public interface PlayerRideableJumping {
    void handleStartJump(int power);

    void handleStopJump();
}
