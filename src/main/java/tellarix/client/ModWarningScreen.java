/*
 * Wraps the game's AlertScreen for the mod warning and tells ModWarning when it may be opened.
 * canShow requires a loaded player and level with no screen or overlay up. show opens the alert,
 * and pressing its button runs the given callback and then closes it.
 */
package tellarix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.AlertScreen;
import net.minecraft.network.chat.Component;

/**
 * A dismissible warning about using a non-official mod alongside TellaRix. It only
 * looks at the player's own install, sends nothing and changes nothing.
 *
 * <p>It never goes up over an existing screen or the loading overlay.</p>
 */
public final class ModWarningScreen {

    private ModWarningScreen() {
    }

    /** True if it is safe to put a warning up: not over another screen, and not over the loading screen. */
    public static boolean canShow(Minecraft mc) {
        return mc.player != null && mc.level != null
                && mc.gui.screen() == null
                && mc.gui.overlay() == null;
    }

    /** Shows the warning; the button runs {@code onAcknowledge} and closes it. */
    public static void show(Component title, Component message, Component acknowledge, Runnable onAcknowledge) {
        // A one-element array lets the button's callback refer to the screen it is being passed
        // to, which a plain local could not do before being assigned.
        AlertScreen[] screen = new AlertScreen[1];
        screen[0] = new AlertScreen(() -> {
            onAcknowledge.run();
            screen[0].onClose();
        }, title, message, acknowledge, false);
        Minecraft.getInstance().setScreenAndShow(screen[0]);
    }
}
