// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity.decoration;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A frame holding one item; using a hand on it puts the held item in, or turns the item in it. */
public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int rotation;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (item.isEmpty()) {
            if (held.isEmpty()) return InteractionResult.PASS;
            item = held.copyWithCount(1);
            if (!player.getAbilities().instabuild) held.shrink(1);
            return InteractionResult.SUCCESS;
        }
        rotation = (rotation + 1) % 8;
        return InteractionResult.SUCCESS;
    }

    /** A hit knocks the item out of the frame (it is gone; the stand-in drops nothing). */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || item.isEmpty()) return false;
        item = ItemStack.EMPTY;
        return true;
    }
}
