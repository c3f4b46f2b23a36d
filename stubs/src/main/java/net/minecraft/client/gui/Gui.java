// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

/** What is in front of the world: the open screen, an overlay, and the HUD. */
public class Gui {
    private volatile Screen screen;
    private volatile Overlay overlay;

    public Screen screen() {
        return screen;
    }

    public Overlay overlay() {
        return overlay;
    }

    /** Only the client's {@code setScreenAndShow} calls this. */
    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    /** Draws the HUD: the world has no picture here, so the HUD is just what the mods' HUD callbacks draw. */
    public void extractRenderState(GuiGraphicsExtractor graphics, float partial) {
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, partial);
    }
}
