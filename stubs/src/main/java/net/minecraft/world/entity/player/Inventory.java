// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 36 slots (0 to 8 the hotbar) and the selected one. Slots 36 to 39 (feet to head) and 40
 * (off hand) read and write the player's worn equipment.
 */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final Player player;
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot >= 0 && slot < SELECTION_SIZE) selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT.length;
    }

    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) return items.get(slot);
        return player.getItemBySlot(EQUIPMENT[slot - INVENTORY_SIZE]);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else player.setItemSlot(EQUIPMENT[slot - INVENTORY_SIZE], stack);
    }

    /**
     * Puts the stack into matching stacks first, then into empty slots; {@code stack} shrinks by what
     * went in. True when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int move = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (move > 0) {
                    here.grow(move);
                    stack.shrink(move);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(move));
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }

    /** Takes one item (or the whole stack) out of the selected slot. */
    public ItemStack removeFromSelected(boolean all) {
        ItemStack here = getSelectedItem();
        if (here.isEmpty()) return ItemStack.EMPTY;
        int n = all ? here.getCount() : 1;
        ItemStack taken = here.copyWithCount(n);
        here.shrink(n);
        if (here.isEmpty()) items.set(selected, ItemStack.EMPTY);
        return taken;
    }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }
}
