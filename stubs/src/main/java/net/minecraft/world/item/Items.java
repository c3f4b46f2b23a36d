// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.equipment.Equippable;

/** The items of the stand-in: gear for bots and kits, food, potions, shields and totems. */
public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item POTION = register("potion", new Item.Properties().stacksTo(1));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item.Properties()
            .component(DataComponents.FOOD, new FoodProperties(4, 1.2F, true)));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item.Properties()
            .component(DataComponents.FOOD, new FoodProperties(8, 0.8F, false)));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1));
    /**
     * This shield has no MAX_DAMAGE, unlike the game's shield with 336 durability, and its
     * BlocksAttacks keeps only the block delay and the cooldown scale.
     */
    public static final Item SHIELD = register("shield", new Item.Properties().stacksTo(1)
            .component(DataComponents.BLOCKS_ATTACKS, new BlocksAttacks(0.25F, 1.0F)));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().stacksTo(1).attackDamage(5));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().stacksTo(1).attackDamage(6));
    public static final Item IRON_AXE = register("iron_axe",
            new Item.Properties().stacksTo(1).attackDamage(8).disablesBlocking(5));
    public static final Item DIAMOND_AXE = register("diamond_axe",
            new Item.Properties().stacksTo(1).attackDamage(8).disablesBlocking(5));
    public static final Item IRON_HELMET = armor("iron_helmet", EquipmentSlot.HEAD, 2);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", EquipmentSlot.CHEST, 6);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", EquipmentSlot.LEGS, 5);
    public static final Item IRON_BOOTS = armor("iron_boots", EquipmentSlot.FEET, 2);
    /**
     * Diamond armour here gives armour points only, whereas the game's diamond pieces also give 2
     * armour toughness each.
     */
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", EquipmentSlot.HEAD, 3);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", EquipmentSlot.CHEST, 8);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", EquipmentSlot.LEGS, 6);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", EquipmentSlot.FEET, 3);
    /**
     * This elytra has no MAX_DAMAGE, unlike the game's elytra with 432 durability.
     */
    public static final Item ELYTRA = register("elytra", new Item.Properties().stacksTo(1)
            .component(DataComponents.EQUIPPABLE, new Equippable(EquipmentSlot.CHEST)));

    /** Durability is the slot's base (head 11, chest 16, legs 15, feet 13) times 15 for iron, 33 for diamond. */
    private static Item armor(String name, EquipmentSlot slot, int points) {
        int base = switch (slot) {
            case HEAD -> 11;
            case CHEST -> 16;
            case LEGS -> 15;
            default -> 13;
        };
        return register(name, new Item.Properties().stacksTo(1).armor(points)
                .component(DataComponents.EQUIPPABLE, new Equippable(slot))
                .component(DataComponents.MAX_DAMAGE, base * (name.startsWith("diamond") ? 33 : 15)));
    }

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(properties));
    }
}
