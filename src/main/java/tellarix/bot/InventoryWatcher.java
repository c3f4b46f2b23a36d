/*
 * Watches a bot's inventory: its backing list is swapped for one that, on every slot change,
 * runs the equipment check at once, so viewers see new gear without waiting for the next tick.
 */
package tellarix.bot;

import java.util.ArrayList;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.platform.Internals;

public final class InventoryWatcher {
    private InventoryWatcher() {
    }

    public static void install(BotPlayer bot) {
        Inventory inv = bot.getInventory();
        NonNullList<ItemStack> watched = new NonNullList<>(new ArrayList<>(inv.items), ItemStack.EMPTY) {
            @Override
            public ItemStack set(int index, ItemStack stack) {
                ItemStack old = super.set(index, stack);
                if (old != stack) Internals.get().detectEquipmentUpdates(bot);
                return old;
            }
        };
        Internals.get().replaceInventoryItems(inv, watched);
    }
}
