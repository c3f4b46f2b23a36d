// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.effect;

/** A kind of status effect. */
public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
