// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.players;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

/** A player's id and name, as the player list and its files know them. */
public record NameAndId(UUID id, String name) {
    public NameAndId(GameProfile profile) {
        this(profile.id(), profile.name());
    }
}
