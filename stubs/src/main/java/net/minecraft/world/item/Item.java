// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** A kind of item: its default components, stack size, and what using it does. */
public class Item implements ItemLike {
    final Map<DataComponentType<?>, Object> components;
    private final int maxStackSize;
    private final int armor;
    private final float attackDamage;
    private final float disableBlockingSeconds;

    public Item(Properties properties) {
        this.components = properties.components;
        this.maxStackSize = properties.maxStackSize;
        this.armor = properties.armor;
        this.attackDamage = properties.attackDamage;
        this.disableBlockingSeconds = properties.disableBlockingSeconds;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** Armour points this item gives when worn. */
    public int getArmor() {
        return armor;
    }

    /** Damage this item adds to a melee hit. */
    public float getAttackDamageBonus() {
        return attackDamage;
    }

    /** Seconds a shield hit with this item stays disabled (axes). */
    public float getDisableBlockingSeconds() {
        return disableBlockingSeconds;
    }

    /** The item id's words, capitalised: {@code diamond_sword} reads "Diamond Sword". */
    public Component getName(ItemStack stack) {
        StringBuilder b = new StringBuilder();
        for (String w : BuiltInRegistries.ITEM.getKey(this).getPath().split("_")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        return Component.literal(b.toString());
    }

    /** Food, drink and shields start being used; wearable items swap with what is worn. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) {
            if (!player.canEat(food.canAlwaysEat())) return InteractionResult.FAIL;
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        if (getUseDuration(stack, player) > 0) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null) {
            EquipmentSlot slot = equippable.slot();
            ItemStack worn = player.getItemBySlot(slot);
            player.setItemSlot(slot, stack.copy());
            player.setItemInHand(hand, worn.copy());
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.PASS;
    }

    /** Ticks a use lasts: 32 to eat or drink, practically forever to hold up a shield, else 0. */
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        if (stack.has(DataComponents.FOOD) || this == Items.POTION) return 32;
        if (stack.has(DataComponents.BLOCKS_ATTACKS)) return 72000;
        return 0;
    }

    /** A finished eat or drink: food feeds a player, and one item is used up. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && user instanceof Player player) player.getFoodData().eat(food);
        if (food != null || this == Items.POTION) {
            if (!(user instanceof Player p && p.getAbilities().instabuild)) stack.shrink(1);
        }
        return stack;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new HashMap<>();
        int maxStackSize = 64;
        int armor;
        float attackDamage;
        float disableBlockingSeconds;

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties armor(int points) {
            armor = points;
            return this;
        }

        public Properties attackDamage(float bonus) {
            attackDamage = bonus;
            return this;
        }

        public Properties disablesBlocking(float seconds) {
            disableBlockingSeconds = seconds;
            return this;
        }
    }
}
