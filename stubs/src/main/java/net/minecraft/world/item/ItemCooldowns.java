// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Items a player cannot use for a while (a shield hit by an axe, a thrown pearl). */
public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        Integer end = endTicks.get(stack.getItem());
        return end != null && end > tickCount;
    }

    public void addCooldown(ItemStack stack, int ticks) {
        if (ticks > 0) endTicks.put(stack.getItem(), tickCount + ticks);
    }

    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
