// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** The game's static registries; the items register into ITEM as Items loads. */
public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new MappedRegistry<>(Identifier.withDefaultNamespace("air"));

    static {
        // Load Items so the registry is filled whichever class is touched first.
        try {
            Class.forName(Items.class.getName(), true, Items.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private BuiltInRegistries() {
    }
}
