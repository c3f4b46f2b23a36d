// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.damagesource;

/** A kind of damage; msgId names it in death messages. */
public record DamageType(String msgId) {
}
