/*
 * Server-side startup for Fabric: installs the platform adapters, starts the shared core, and
 * binds join events, two play-channel receivers and a login-time version handshake to the mod's
 * handlers. Incoming settings clicks and panel actions are re-queued onto the server through
 * execute before they reach their handlers. The handshake sends an empty query on the version
 * channel to each connecting client and only logs when a modded client reports a different
 * version; it never refuses a login.
 */
package tellarix;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;

import tellarix.perf.NearbyOthers;

/**
 * TellaRix's entry point for the Fabric loader.
 *
 * Installing TellaRix on a CLIENT is optional; a client without it can still join.
 * All mod bootstrap lives in {@link TellaRixCore}; this class only installs the
 * Fabric platform and binds Fabric's events and networking to platform calls.
 */
public class TellaRixFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Both adapters are installed before anything else, so later Platform.get() calls,
        // including the version lookup below, find one.
        tellarix.platform.Platform.install(new tellarix.platform.FabricPlatform());
        tellarix.platform.Internals.install(new tellarix.platform.FabricInternals());
        // Track every entity the server loads for the "nearby others" count.
        ServerEntityEvents.ENTITY_LOAD.register(NearbyOthers::loaded);

        TellaRixCore.init();

        // Extension notice for a player who joins.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                tellarix.extensions.ExtensionNotice.join(handler.getPlayer(), server));

        // Update notice for a player who joins.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                tellarix.update.UpdateNotice.join(handler.getPlayer(), server));

        // The /tellarix settings GUI: register its wire types, then serve clicks.
        tellarix.net.SettingsTypes.register();
        // Handlers run through the server's execute, so they act on the player as a server task
        // rather than directly in the networking callback.
        ServerPlayNetworking.registerGlobalReceiver(tellarix.net.SettingsClick.TYPE,
                (payload, context) -> context.player().level().getServer().execute(
                        () -> tellarix.net.SettingsNet.click(context.player(), payload)));

        // The /tellarix controlpanel GUI: one action packet per panel action.
        ServerPlayNetworking.registerGlobalReceiver(tellarix.net.PanelAction.TYPE,
                (payload, context) -> context.player().level().getServer().execute(
                        () -> tellarix.net.PanelNet.action(context.player(), payload)));

        // Client-mod version handshake — purely informational, never a gate. If a
        // connecting client reports a DIFFERENT TellaRix version than this server, that
        // is allowed; we just log it (a client without the mod doesn't understand the
        // query).
        String serverVersion = tellarix.platform.Platform.get().modVersion();
        // An empty buffer is enough: the query carries no data, and only whether and what the
        // client answers matters.
        ServerLoginConnectionEvents.QUERY_START.register((handler, server, sender, synchronizer) ->
                sender.sendPacket(TellaRix.VERSION_CHANNEL,
                        new FriendlyByteBuf(io.netty.buffer.Unpooled.buffer())));
        ServerLoginNetworking.registerGlobalReceiver(TellaRix.VERSION_CHANNEL,
                (server, handler, understood, buf, synchronizer, responseSender) -> {
                    // understood is false when the client has no receiver for the channel; the
                    // buffer is then left unread.
                    if (!understood) return; // unmodded client — fine, allowed
                    String clientVersion = buf.readUtf();
                    // serverVersion was captured once at initialization, so every login compares
                    // against the same string.
                    if (!clientVersion.equals(serverVersion)) {
                        TellaRix.LOGGER.info("[TellaRix] A client joined with TellaRix {} (server is {}). "
                                        + "Allowed — the client mod is optional.",
                                clientVersion, serverVersion);
                    }
                });
    }
}
