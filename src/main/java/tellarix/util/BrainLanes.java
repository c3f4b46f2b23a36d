/*
 * Spreads periodic bot work over ticks: each Slot comes due once every period ticks, and slots
 * made one after another come due on different ticks.
 */
package tellarix.util;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public final class BrainLanes {
    private static final AtomicInteger LANES = new AtomicInteger();

    private BrainLanes() {}

    public static class Slot {
        private final int lane = LANES.getAndIncrement();
        private long last = Long.MIN_VALUE;

        /** True on the first call of every period-th tick for this slot, offset by the slot's lane. */
        public boolean due(Entity entity, int period) {
            long now = entity.level().getGameTime();
            if (last == Long.MIN_VALUE) last = now - Math.floorMod(lane, period);
            if (now - last < period) return false;
            last = now;
            return true;
        }
    }
}
