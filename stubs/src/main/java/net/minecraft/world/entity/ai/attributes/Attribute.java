// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity.ai.attributes;

/** A numeric property of a living entity (max health, speed, reach, ...), with its default value. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
