// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

/** An item that can be worn, and in which slot. */
public record Equippable(EquipmentSlot slot) {
}
