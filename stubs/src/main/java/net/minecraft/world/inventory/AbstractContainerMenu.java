// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** An open container's slots; broadcastChanges brings the client's copy of the slots up to date. */
public abstract class AbstractContainerMenu {
    public final int containerId;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private boolean suppressRemoteUpdates;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    public abstract int slotCount();

    public abstract ItemStack getSlotItem(int slot);

    /** Copies each changed slot to the client's copy, unless remote updates are suppressed. */
    public void broadcastChanges() {
        if (suppressRemoteUpdates) return;
        for (int i = 0; i < slotCount(); i++) {
            ItemStack now = getSlotItem(i);
            if (remoteSlots.size() <= i) remoteSlots.add(ItemStack.EMPTY);
            ItemStack sent = remoteSlots.get(i);
            if (sent.getCount() != now.getCount() || !ItemStack.isSameItemSameComponents(sent, now))
                remoteSlots.set(i, now.copy());
        }
    }

    /** Stops sending slot changes to the client. */
    public void suppressRemoteUpdates() {
        suppressRemoteUpdates = true;
    }

    /** Called when the player closes this menu. */
    public void removed() {
    }
}
