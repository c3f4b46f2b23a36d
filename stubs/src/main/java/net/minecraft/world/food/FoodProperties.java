// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.food;

/** What eating an item gives: food points and saturation. */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
