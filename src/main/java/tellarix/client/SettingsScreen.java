/*
 * Hosts a settings panel whose state and behaviour live in SettingsUi, acting as its host and its
 * canvas. Snapshots from the server go through open, which builds a screen or updates the one held
 * in current. init computes a scale and an offset so the fixed 420 by 250 panel fits the window,
 * and drawing applies the same translate and scale. Every mouse position is mapped back through
 * localX and localY before it reaches the ui. Failures while laying out, drawing or handling input
 * are logged and close the screen.
 */
package tellarix.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import tellarix.TellaRix;
import tellarix.net.SettingsClick;
import tellarix.net.SettingsSnapshot;

/**
 * The settings panel, drawn from a {@link SettingsSnapshot} sent by the server.
 *
 * What the panel shows and does is in {@link SettingsUi}. This file is only the
 * Minecraft half: drawing, scaling the panel to the window, and passing input on.
 */
public class SettingsScreen extends Screen implements SettingsUi.Host, SettingsUi.Canvas {

    /** The one settings panel being held, if any, so a fresh snapshot can update it. */
    private static SettingsScreen current;

    /**
     * Owns the panel state and receives every snapshot while this screen is current.
     */
    private final SettingsUi ui;

    /** Only valid while {@link #extractRenderState} is running. */
    private GuiGraphicsExtractor gfx;
    /** 1.0 when everything fits, less on a small window, so the panel never spills off screen. */
    private float scale = 1.0f;
    /** Where the panel's top-left corner lands on screen, so a click can be put back into the panel's own frame. */
    private int left, top;

    /**
     * Private, so screens are only built through open.
     */
    private SettingsScreen(SettingsSnapshot data) {
        super(Component.literal("Settings"));
        this.ui = new SettingsUi(this, data);
    }

    /**
     * Always reports true.
     */
    public static boolean available() {
        return true;
    }

    /**
     * A snapshot has arrived. Open the panel if it is not open, and update it in place
     * if it is, rather than opening a second one.
     */
    public static void open(SettingsSnapshot data) {
        try {
            // Every snapshot either opens a panel or updates the open one; unlike the control
            // panel, there is no open value that can refuse it.
            if (current != null) {
                current.ui.accept(data);
                return;
            }
            Minecraft.getInstance().setScreenAndShow(new SettingsScreen(data));
        } catch (Throwable t) {
            // A panel that fails to build must not take anything down with it.
            TellaRix.LOGGER.warn("[TellaRix] could not open the settings screen", t);
            current = null;
        }
    }

    @Override protected void init() {
        // Set before layout, so even after a failed layout current names this screen until removed
        // clears it.
        current = this;
        try {
            layout();
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] settings screen failed to lay out", t);
            bail();
        }
    }

    // The panel is 420 by 250, scaled down to fit the window with a small margin.
    private void layout() {
        // Scale only ever shrinks: an 850 by 300 window allows 2.0 and 1.16, capped at 1, while a
        // 320 by 240 window gives min(0.738, 0.92) = 0.738.
        scale = Math.min(1f, Math.min((width - 10f) / SettingsUi.W, (height - 10f) / SettingsUi.H));
        // At scale 0.738 on a 320 by 240 window, the scaled panel is 310 by about 184.5, so left
        // is 5 and top is round(27.74) = 28.
        left = Math.round((width - SettingsUi.W * scale) / 2f);
        top = Math.round((height - SettingsUi.H * scale) / 2f);
    }

    @Override public void removed() {
        // Clears current only when this screen is the one held.
        if (current == this) current = null;
    }

    @Override public void close() {
        onClose();
    }

    /**
     * With no client or player, the command is dropped without notice.
     */
    @Override public void runCommand(String command) {
        // Runs as if the player had typed the command, under their own permissions.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.connection.sendCommand(command);
        }
    }

    @Override public void send(SettingsClick click) {
        try {
            // Failures are logged and swallowed, so the click is lost but the panel stays open.
            ClientPlayNetworking.send(click);
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] could not send a settings click", t);
        }
    }

    @Override public void fill(int x0, int y0, int x1, int y1, int argb) {
        gfx.fill(x0, y0, x1, y1, argb);
    }

    @Override public void text(int x, int y, String s, int argb) {
        // Shadowed, so a line stays legible against the panel and the world at once.
        gfx.text(this.font, s, x, y, argb, true);
    }

    @Override public int width(String s) {
        return this.font.width(s);
    }

    @Override public String trim(String s, int max) {
        // Cuts to the widest prefix that fits within max, adding no ellipsis, unlike the control
        // panel's trim.
        return this.font.plainSubstrByWidth(s, max);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        boolean pushed = false;
        try {
            this.gfx = graphics;
            graphics.pose().pushMatrix();
            pushed = true;
            graphics.pose().translate(left, top);
            // The scale is applied after the translate, so the offset is in screen pixels and
            // everything the ui draws is scaled about the panel's corner.
            graphics.pose().scale(scale, scale);
            // The mouse goes through the same inverse mapping as clicks, so hover and click
            // positions agree.
            ui.draw(this, localX(mouseX), localY(mouseY));
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] settings screen failed to draw", t);
            // Undo the push, so later drawing is not left displaced by the panel's
            // offset and scale.
            if (pushed) graphics.pose().popMatrix();
            gfx = null;
            bail();
            return;
        }
        graphics.pose().popMatrix();
        gfx = null;
    }

    /** Something in the panel failed. Close it, ignoring any further failure. */
    private void bail() {
        try { onClose(); } catch (Throwable ignored) { /* nothing left to try */ }
    }

    /** Mouse position back into the panel's own frame. */
    private int localX(double x) {
        // Inverse of the translate and scale. With left 5 and scale 0.738, a mouse x of 315 maps
        // to round(310 / 0.738) = 420, the panel's right edge.
        return (int) Math.round((x - left) / scale);
    }

    private int localY(double y) {
        return (int) Math.round((y - top) / scale);
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        try {
            boolean shift = (event.modifiers() & 1) != 0; // GLFW_MOD_SHIFT
            // A click the ui does not take falls through to the base screen.
            if (ui.clicked(localX(event.x()), localY(event.y()), event.button(), shift)) return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] settings screen failed on a click", t);
            bail();
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // Always swallowed, so the scroll never reaches the world behind the panel.
        try { ui.scrolled(dy); } catch (Throwable t) { bail(); }
        // Only the vertical amount reaches the ui, and the result is true even after a failure has
        // closed the screen.
        return true;
    }

    @Override public boolean charTyped(CharacterEvent event) {
        try {
            // Characters the ui leaves alone go on to the base screen.
            if (ui.typed(event.codepointAsString())) return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] settings screen failed on a keystroke", t);
            bail();
            return true;
        }
        return super.charTyped(event);
    }

    @Override public boolean keyPressed(KeyEvent event) {
        try {
            // Keys the ui does not use fall through to the base screen's handling.
            if (ui.key(event.key())) return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] settings screen failed on a key", t);
            bail();
            return true;
        }
        return super.keyPressed(event);
    }

    // Not a pause menu: the world carries on behind it.
    @Override public boolean isPauseScreen() { return false; }
}
