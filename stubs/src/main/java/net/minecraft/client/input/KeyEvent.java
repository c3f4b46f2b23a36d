// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.input;

/** A pressed key: its GLFW key code, scancode and modifier bits (1 = shift). */
public record KeyEvent(int key, int scancode, int modifiers) {
}
