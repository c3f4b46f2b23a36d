// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** Adds players (their profiles) to the client's player list. */
public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {
    private final List<GameProfile> entries;

    public ClientboundPlayerInfoUpdatePacket(List<GameProfile> entries) {
        this.entries = entries;
    }

    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(players.stream().map(ServerPlayer::getGameProfile).toList());
    }

    public List<GameProfile> entries() {
        return entries;
    }
}
