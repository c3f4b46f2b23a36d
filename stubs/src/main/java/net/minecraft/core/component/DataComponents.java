// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = register("blocks_attacks");
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable");
    public static final DataComponentType<FoodProperties> FOOD = register("food");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<KineticWeapon> KINETIC_WEAPON = register("kinetic_weapon");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<Integer> DAMAGE = register("damage");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        // Unlike the game, which adds each type to its data component registry, this stub only
        // wraps the name and registers nothing.
        return new Named<>("minecraft:" + name);
    }

    private record Named<T>(String name) implements DataComponentType<T> {
        @Override
        public String toString() { return name; }
    }
}
