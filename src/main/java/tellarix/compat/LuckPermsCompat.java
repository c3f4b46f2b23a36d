/*
 * Optional LuckPerms support: with LuckPerms loaded, a bot's user is loaded before the bot joins so
 * its permissions are ready; without it, nothing happens. LuckPerms is reached through its public API
 * by reflection, since it is not a dependency of this mod.
 */
package tellarix.compat;

import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import tellarix.TellaRix;

public final class LuckPermsCompat {
    private LuckPermsCompat() {
    }

    public static void preloadUser(UUID id, String name) {
        if (FabricLoader.getInstance().getModContainer("luckperms").isEmpty()) return;
        try {
            // Methods are taken from the API interfaces, as the implementing classes need not be public.
            Object api = Class.forName("net.luckperms.api.LuckPermsProvider").getMethod("get").invoke(null);
            Object users = Class.forName("net.luckperms.api.LuckPerms").getMethod("getUserManager").invoke(api);
            Class.forName("net.luckperms.api.model.user.UserManager")
                    .getMethod("loadUser", UUID.class, String.class).invoke(users, id, name);
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] Could not preload the LuckPerms user {}: {}", name, t.toString());
        }
    }
}
