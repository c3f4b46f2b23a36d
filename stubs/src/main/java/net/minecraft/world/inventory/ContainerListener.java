// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Told by a menu's broadcastChanges about each slot whose stack changed. */
public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack);
}
