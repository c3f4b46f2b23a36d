// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.input;

/** A mouse click at GUI coordinates: the button (0 left, 1 right, 2 middle) and modifier bits (1 = shift). */
public record MouseButtonEvent(double x, double y, int button, int modifiers) {
}
