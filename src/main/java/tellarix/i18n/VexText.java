/*
 * Text for the player. The mod's text is written in English only, so a literal is shown as given.
 */
package tellarix.i18n;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class VexText {
    private VexText() {
    }

    public static MutableComponent literal(String text) {
        return Component.literal(text);
    }
}
