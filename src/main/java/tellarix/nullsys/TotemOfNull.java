/*
 * A totem of undying named "Totem of Null" works from anywhere in a player's inventory. Before the
 * totem check, when neither hand holds a totem, it is moved into the off hand (beforeTotemCheck
 * answers true); once it has popped, onPopped puts back what the off hand held and returns any
 * totems left in the stack to the slot they came from.
 */
package tellarix.nullsys;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class TotemOfNull {
    public static final String NAME = "Totem of Null";

    /** What the off hand held before the swap, and the inventory slot the totem came from. */
    private record Swap(ItemStack offHand, int slot) {}

    private static final Map<LivingEntity, Swap> SWAPS = new WeakHashMap<>();

    private TotemOfNull() {}

    public static synchronized boolean beforeTotemCheck(LivingEntity entity) {
        if (!(entity instanceof Player player)) return false;
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).is(Items.TOTEM_OF_UNDYING)) return false;
        }
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.items.size(); i++) {
            ItemStack stack = inv.items.get(i);
            if (!stack.is(Items.TOTEM_OF_UNDYING) || !NAME.equals(stack.getHoverName().getString())) continue;
            SWAPS.put(entity, new Swap(player.getItemInHand(InteractionHand.OFF_HAND), i));
            inv.items.set(i, ItemStack.EMPTY);
            player.setItemInHand(InteractionHand.OFF_HAND, stack);
            return true;
        }
        return false;
    }

    public static synchronized void onPopped(LivingEntity entity) {
        Swap swap = SWAPS.remove(entity);
        if (swap == null || !(entity instanceof Player player)) return;
        ItemStack rest = player.getItemInHand(InteractionHand.OFF_HAND);
        player.setItemInHand(InteractionHand.OFF_HAND, swap.offHand());
        if (rest.isEmpty()) return;
        Inventory inv = player.getInventory();
        if (inv.items.get(swap.slot()).isEmpty()) inv.items.set(swap.slot(), rest);
        else inv.add(rest);
    }
}
