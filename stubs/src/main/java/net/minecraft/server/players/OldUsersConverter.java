// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.players;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;

/** Turns an owner given by name (old saves) into an id. */
public class OldUsersConverter {
    public static UUID convertMobOwnerIfNecessary(MinecraftServer server, String owner) {
        if (owner == null || owner.isEmpty()) return null;
        try {
            return UUID.fromString(owner);
        } catch (IllegalArgumentException notAnId) {
            return server.services().nameToIdCache().get(owner).map(NameAndId::id)
                    .orElseGet(() -> UUIDUtil.createOfflinePlayerUUID(owner));
        }
    }
}
