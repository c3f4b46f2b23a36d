/*
 * Client command /kitsave <name>: has the server save the player's own inventory as a kit by sending
 * "tellarix createkit <name>" as the player.
 */
package tellarix.client;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

public final class KitSaveCommand {
    private KitSaveCommand() {
    }

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("kitsave").then(
                        ClientCommandManager.argument("name", StringArgumentType.word()).executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "name");
                            ctx.getSource().getPlayer().connection.sendCommand("tellarix createkit " + name);
                            return 1;
                        }))));
    }
}
