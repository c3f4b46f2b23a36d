// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory as a menu: every inventory slot, armour and off hand. */
public class InventoryMenu extends AbstractContainerMenu {
    private final Inventory inventory;

    public InventoryMenu(Inventory inventory) {
        super(0);
        this.inventory = inventory;
    }

    @Override
    public int slotCount() {
        return inventory.getContainerSize();
    }

    @Override
    public ItemStack getSlotItem(int slot) {
        return inventory.getItem(slot);
    }
}
