// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;

/** This client's own player; its position and game mode follow the server's copy of it. */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    private ServerPlayer twin() {
        return minecraft.getSingleplayerServer().getPlayerList().getPlayer(getUUID());
    }

    @Override
    public boolean isCreative() {
        ServerPlayer twin = twin();
        return twin != null && twin.isCreative();
    }

    @Override
    public boolean isSpectator() {
        ServerPlayer twin = twin();
        return twin != null && twin.isSpectator();
    }
}
