// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server;

import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.OfflineProfileRepository;
import net.minecraft.server.players.CachedUserNameToIdResolver;
import net.minecraft.server.players.ProfileResolver;
import net.minecraft.server.players.UserNameToIdResolver;

/** The account services the server talks to; here all offline. */
public record Services(GameProfileRepository profileRepository, ProfileResolver profileResolver,
        UserNameToIdResolver nameToIdCache) {
    public static Services createOffline() {
        return new Services(new OfflineProfileRepository(), ProfileResolver.NONE, new CachedUserNameToIdResolver());
    }
}
