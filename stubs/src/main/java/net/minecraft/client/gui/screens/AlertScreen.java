// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A title, a message and one button (200 by 20, centred below the message) that runs the callback. */
public class AlertScreen extends Screen {
    private final Runnable callback;
    private final Component message;
    private final Component button;
    private final boolean closeOnEsc;

    public AlertScreen(Runnable callback, Component title, Component message, Component button, boolean shouldCloseOnEsc) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.button = button;
        this.closeOnEsc = shouldCloseOnEsc;
    }

    private int buttonX() {
        return width / 2 - 100;
    }

    private int buttonY() {
        return height / 2 + 20;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        centred(g, title.getString(), height / 2 - 40);
        String rest = message.getString();
        int y = height / 2 - 20, perLine = Math.max(1, (width - 40) / 6);
        while (!rest.isEmpty()) {
            int cut = Math.min(rest.length(), perLine);
            int space = rest.lastIndexOf(' ', cut);
            if (cut < rest.length() && space > 0) cut = space;
            centred(g, rest.substring(0, cut).strip(), y);
            rest = rest.substring(cut).strip();
            y += font.lineHeight + 2;
        }
        boolean hover = inButton(mouseX, mouseY);
        g.fill(buttonX(), buttonY(), buttonX() + 200, buttonY() + 20, hover ? 0xFFA0A0A0 : 0xFF6F6F6F);
        centred(g, button.getString(), buttonY() + 6);
    }

    private void centred(GuiGraphicsExtractor g, String s, int y) {
        g.text(font, s, (width - font.width(s)) / 2, y, 0xFFFFFFFF, true);
    }

    private boolean inButton(double x, double y) {
        return x >= buttonX() && x < buttonX() + 200 && y >= buttonY() && y < buttonY() + 20;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Only a left click inside the button runs the callback; the game's button can also be
        // pressed from the keyboard, which this stub does not offer.
        if (event.button() != 0 || !inButton(event.x(), event.y())) return false;
        callback.run();
        return true;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return closeOnEsc;
    }
}
