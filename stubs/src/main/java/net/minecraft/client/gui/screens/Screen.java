// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A full-window screen, 656 by 376 GUI pixels, that gets the player's input while it is open. */
public abstract class Screen {
    public static final int WIDTH = 656;
    public static final int HEIGHT = 376;
    /** GLFW's code for the Escape key. */
    public static final int KEY_ESCAPE = 256;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by the client when the screen is shown. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    /** Called by the client when the screen is taken down. */
    public void removed() {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    /** Escape closes the screen where {@link #shouldCloseOnEsc()} allows it. */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        Minecraft.getInstance().setScreenAndShow(null);
    }
}
