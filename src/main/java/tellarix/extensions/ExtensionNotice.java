/*
 * Tells the first operator who joins in a run which TellaRix add-ons are loaded: the loaded mods
 * that declare a dependency on tellarix. Nothing is said when there are none.
 */
package tellarix.extensions;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModDependency;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ExtensionNotice {
    /** Set once an operator has been told, so the notice comes once per run. */
    private static boolean told;

    private ExtensionNotice() {
    }

    public static void join(ServerPlayer player, MinecraftServer server) {
        if (told || !server.getPlayerList().isOp(player.nameAndId())) return;
        told = true;
        List<String> addons = new ArrayList<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            for (ModDependency dep : mod.getMetadata().getDependencies()) {
                if ("tellarix".equals(dep.getModId()) && !"tellarix".equals(mod.getMetadata().getId())) {
                    addons.add(mod.getMetadata().getName());
                    break;
                }
            }
        }
        if (addons.isEmpty()) return;
        player.sendSystemMessage(Component.literal("[TellaRix] Add-ons loaded: " + String.join(", ", addons)));
    }
}
