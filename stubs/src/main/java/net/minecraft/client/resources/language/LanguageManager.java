// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.resources.language;

/** The client's chosen language code, such as {@code en_us}. */
public class LanguageManager {
    private final String selected;

    public LanguageManager(String selected) {
        this.selected = selected;
    }

    public String getSelected() {
        return selected;
    }
}
