// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.effect;

/** A kind of status effect. */
public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
