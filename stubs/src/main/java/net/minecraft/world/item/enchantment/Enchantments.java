// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The stand-in's enchantments (the game loads them from data), looked up through RegistryAccess. */
public final class Enchantments {
    public static final Registry<Enchantment> REGISTRY = new MappedRegistry<>(Identifier.withDefaultNamespace("sharpness"));

    static {
        for (String name : new String[] {"Protection", "Sharpness", "Knockback", "Fire Aspect", "Unbreaking", "Mending"}) {
            Registry.register(REGISTRY, Identifier.withDefaultNamespace(name.toLowerCase().replace(' ', '_')),
                    new Enchantment(Component.literal(name)));
        }
    }

    private Enchantments() {
    }
}
