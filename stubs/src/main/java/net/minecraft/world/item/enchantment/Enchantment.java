// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

/** An enchantment, known by its shown name only (the stand-in gives enchantments no effect). */
public record Enchantment(Component description) {
    private static final String[] LEVELS = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    /** The name with the level, such as "Sharpness V". */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        String shown = level >= 1 && level <= LEVELS.length ? LEVELS[level - 1] : String.valueOf(level);
        return Component.literal(enchantment.value().description().getString() + " " + shown);
    }
}
