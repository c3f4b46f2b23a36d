// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity.player;

/** What a player may do, set by its game mode. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private final float flyingSpeed = 0.05F;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }
}
