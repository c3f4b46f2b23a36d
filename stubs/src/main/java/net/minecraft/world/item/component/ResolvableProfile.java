// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.item.component;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.players.ProfileResolver;

/** A player profile known by id, filled in (skin and all) when resolved. */
public class ResolvableProfile {
    private final UUID id;

    private ResolvableProfile(UUID id) {
        this.id = id;
    }

    public static ResolvableProfile createUnresolved(UUID id) {
        return new ResolvableProfile(id);
    }

    /** Asks the resolver off-thread; completes with the profile, or null when none is found. */
    public CompletableFuture<GameProfile> resolveProfile(ProfileResolver resolver) {
        return CompletableFuture.supplyAsync(() -> resolver.fetchById(id).orElse(null));
    }
}
