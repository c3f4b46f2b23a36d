// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.SectionPos;

/** Which section each player is in (the stand-in keeps every chunk loaded whatever it holds). */
public class DistanceManager {
    private final Map<ServerPlayer, SectionPos> players = new ConcurrentHashMap<>();

    public void addPlayer(SectionPos section, ServerPlayer player) {
        players.put(player, section);
    }

    public void removePlayer(SectionPos section, ServerPlayer player) {
        players.remove(player, section);
    }

    public SectionPos getPlayerSection(ServerPlayer player) {
        return players.get(player);
    }
}
