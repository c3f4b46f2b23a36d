// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.scores.criteria;

/** What an objective counts. */
public class ObjectiveCriteria {
    private final String name;

    public ObjectiveCriteria(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
