// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ClientInformation;

/** What a play listener starts with: the profile, latency and client options from the login. */
public record CommonListenerCookie(GameProfile gameProfile, int latency, ClientInformation clientInformation,
        boolean transferred) {
    public static CommonListenerCookie createInitial(GameProfile profile, boolean transferred) {
        return new CommonListenerCookie(profile, 0, ClientInformation.createDefault(), transferred);
    }
}
