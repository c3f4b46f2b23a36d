// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.players;

import java.util.Optional;

/** The cache of player names to ids. */
public interface UserNameToIdResolver {
    /** Whether names are resolved to offline ids (no account lookup). */
    void resolveOfflineUsers(boolean offline);

    void add(NameAndId entry);

    Optional<NameAndId> get(String name);
}
