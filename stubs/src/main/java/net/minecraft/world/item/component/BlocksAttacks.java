// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.item.component;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** An item that blocks hits while held up (a shield): how soon it blocks and how long a disable lasts. */
public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale) {
    public int blockDelayTicks() {
        return Math.round(blockDelaySeconds * 20.0F);
    }

    /** Lowers the shield and, for a player, puts the item on cooldown for the scaled time. */
    public void disable(ServerLevel level, LivingEntity user, float seconds, ItemStack stack) {
        int ticks = Math.round(seconds * disableCooldownScale * 20.0F);
        if (user instanceof Player player) player.getCooldowns().addCooldown(stack, ticks);
        user.stopUsingItem();
    }
}
