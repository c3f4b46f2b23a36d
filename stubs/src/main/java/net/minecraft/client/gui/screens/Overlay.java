// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.gui.screens;

/** Something drawn over everything, such as the loading overlay; the stand-in never shows one. */
public abstract class Overlay {
}
