// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** An open container's slots; broadcastChanges reports changed slots to listeners and the client copy. */
public abstract class AbstractContainerMenu {
    public final int containerId;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<ContainerListener> listeners = new ArrayList<>();
    private boolean suppressRemoteUpdates;
    private int stateId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    public abstract int slotCount();

    public abstract ItemStack getSlotItem(int slot);

    public void addSlotListener(ContainerListener listener) {
        listeners.add(listener);
    }

    public void removeSlotListener(ContainerListener listener) {
        listeners.remove(listener);
    }

    public void broadcastChanges() {
        for (int i = 0; i < slotCount(); i++) {
            ItemStack now = getSlotItem(i);
            if (lastSlots.size() <= i) lastSlots.add(ItemStack.EMPTY);
            if (remoteSlots.size() <= i) remoteSlots.add(ItemStack.EMPTY);
            if (!same(lastSlots.get(i), now)) {
                lastSlots.set(i, now.copy());
                for (ContainerListener l : listeners) l.slotChanged(this, i, now);
            }
            if (!suppressRemoteUpdates && !same(remoteSlots.get(i), now)) {
                remoteSlots.set(i, now.copy());
                stateId++;
            }
        }
    }

    private static boolean same(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && ItemStack.isSameItemSameComponents(a, b);
    }

    /** Stops sending slot changes to the client until resumeRemoteUpdates. */
    public void suppressRemoteUpdates() {
        suppressRemoteUpdates = true;
    }

    public void resumeRemoteUpdates() {
        suppressRemoteUpdates = false;
    }

    public int getStateId() {
        return stateId;
    }

    /** Called when the player closes this menu. */
    public void removed() {
    }
}
