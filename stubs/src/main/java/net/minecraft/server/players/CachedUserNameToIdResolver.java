// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.players;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Names to ids, kept in memory. */
public class CachedUserNameToIdResolver implements UserNameToIdResolver {
    private final Map<String, NameAndId> byName = new ConcurrentHashMap<>();
    private volatile boolean offline = true;

    @Override
    public void resolveOfflineUsers(boolean offline) {
        this.offline = offline;
    }

    public boolean resolvesOfflineUsers() {
        return offline;
    }

    @Override
    public void add(NameAndId entry) {
        byName.put(entry.name().toLowerCase(Locale.ROOT), entry);
    }

    @Override
    public Optional<NameAndId> get(String name) {
        // This stub finds only names added earlier and ignores the offline flag, while the game's
        // resolver looks up unknown names.
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
