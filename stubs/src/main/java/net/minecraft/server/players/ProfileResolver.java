// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.players;

import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

/** Finds full profiles (with skins) by name or id. */
public interface ProfileResolver {
    Optional<GameProfile> fetchByName(String name);

    Optional<GameProfile> fetchById(UUID id);

    /** The stand-in's resolver: there is no account service, so nothing is found. */
    ProfileResolver NONE = new ProfileResolver() {
        @Override
        public Optional<GameProfile> fetchByName(String name) {
            return Optional.empty();
        }

        @Override
        public Optional<GameProfile> fetchById(UUID id) {
            return Optional.empty();
        }
    };
}
