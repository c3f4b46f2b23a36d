// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.chat;

import java.util.Map;

/** A piece of chat text. */
public interface Component {
    /** The few translation keys the stand-in itself uses; any other key shows as itself. */
    Map<String, String> LANGUAGE = Map.of(
            "multiplayer.player.joined", "%s joined the game",
            "multiplayer.player.left", "%s left the game");

    /** The plain text, with its siblings appended. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    static MutableComponent translatable(String key, Object... args) {
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        String pattern = LANGUAGE.get(key);
        return new MutableComponent(pattern == null ? key : String.format(pattern, shown));
    }
}
