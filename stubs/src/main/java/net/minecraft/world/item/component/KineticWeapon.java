// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.item.component;

/** Marks a weapon that stabs (a spear) instead of swinging. */
public record KineticWeapon() {
}
