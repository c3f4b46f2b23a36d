/*
 * Wires the optional client side to the server: three features register themselves at startup, two
 * play-channel receivers turn server snapshots into screen updates on the client thread, and a
 * login-channel receiver answers the server's version query with this mod's own version string.
 */
package tellarix;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import tellarix.client.BotPovHud;
import tellarix.client.ControlPanelScreen;
import tellarix.client.KitSaveCommand;
import tellarix.client.ModWarning;
import tellarix.client.SettingsScreen;

/**
 * TellaRix's CLIENT half.
 *
 * This runs only on a player's own computer, and is optional. It registers the
 * BOT POV overlay, the kit-save command, the mod warning, and the
 * {@code /tellarix settings} screen. If the client mod isn't installed, all of that
 * is simply unavailable to the player.
 */
public class TellaRixClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // BOT POV overlay.
        BotPovHud.register();
        // Makes a server kit from the player's own inventory.
        KitSaveCommand.register();
        // The mod's warning notice.
        ModWarning.register();

        // Settings GUI — only when the settings screen is available.
        if (SettingsScreen.available()) {
            // Without the availability check no receiver exists for settings snapshots; the
            // handler defers to client.execute so the screen is opened on the client's main thread
            // rather than inside the networking callback.
            ClientPlayNetworking.registerGlobalReceiver(tellarix.net.SettingsSnapshot.TYPE,
                    (payload, context) -> context.client().execute(() -> SettingsScreen.open(payload)));
        }

        // The server control panel; this just shows whatever snapshot the server
        // last sent.
        ClientPlayNetworking.registerGlobalReceiver(tellarix.net.PanelSnapshot.TYPE,
                (payload, context) -> context.client().execute(() -> ControlPanelScreen.accept(payload)));

        // Answer the server's version-handshake query so it knows this client's
        // version (informational only — a differing client is allowed to connect).
        net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking.registerGlobalReceiver(
                TellaRix.VERSION_CHANNEL,
                (client, handler, buf, listenerAdder) -> {
                    // Reads the installed version from the Fabric loader's metadata for the mod id
                    // tellarix, falling back to the text unknown when that mod container is absent.
                    String myVersion = net.fabricmc.loader.api.FabricLoader.getInstance()
                            .getModContainer("tellarix")
                            .map(c -> c.getMetadata().getVersion().getFriendlyString())
                            .orElse("unknown");
                    net.minecraft.network.FriendlyByteBuf response =
                            new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
                    response.writeUtf(myVersion);
                    // The reply is ready at once, so a completed future is returned; the server
                    // side reads this single string back with readUtf.
                    return java.util.concurrent.CompletableFuture.completedFuture(response);
                });
    }
}
