// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.stats;

import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** A statistic about one value (an item, a block, a custom counter), usable as a scoreboard criteria. */
public class Stat<T> extends ObjectiveCriteria {
    public Stat(String name) {
        super(name);
    }
}
