// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantments;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };

    /** The registries the game loads from data; in the stand-in, only the enchantments. */
    @SuppressWarnings("unchecked")
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        if (!key.equals(Registries.ENCHANTMENT)) throw new IllegalStateException("Missing registry " + key);
        return (Registry<E>) Enchantments.REGISTRY;
    }
}
