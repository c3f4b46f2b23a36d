// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.input;

/** A typed character: its code point and the modifier keys held. */
public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
