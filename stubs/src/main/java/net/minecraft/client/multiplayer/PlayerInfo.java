// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** An entry of the client's player list. */
public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }
}
