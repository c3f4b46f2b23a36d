// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (an item, or a block by its item). */
public interface ItemLike {
    Item asItem();
}
