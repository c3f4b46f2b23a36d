/*
 * Before a bot's melee hit, selects the hotbar slot holding the item that adds the most attack
 * damage, when that beats what the bot holds now.
 */
package tellarix.util;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.platform.Internals;

public final class MeleeWeaponGuard {
    private MeleeWeaponGuard() {}

    public static void ensureWeapon(BotPlayer bot) {
        Inventory inv = bot.getInventory();
        int best = inv.getSelectedSlot();
        float bestDamage = damage(inv.getItem(best));
        for (int i = 0; i < Inventory.SELECTION_SIZE; i++) {
            float d = damage(inv.getItem(i));
            if (d > bestDamage) { best = i; bestDamage = d; }
        }
        // setSlot takes a 1-based slot and tells the client about the change.
        if (best != inv.getSelectedSlot()) Internals.get().actionPack(bot).setSlot(best + 1);
    }

    private static float damage(ItemStack stack) {
        return stack.isEmpty() ? 0 : stack.getItem().getAttackDamageBonus();
    }
}
