// Plain stand-in for Fabric API, not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

/**
 * Fabric API also has INIT and DISCONNECT events here; this stub has only QUERY_START.
 */
public final class ServerLoginConnectionEvents {
    /** A player's login began; listeners may send login queries. */
    public static final Event<QueryStart> QUERY_START = EventFactory.createArrayBacked(QueryStart.class,
            listeners -> (handler, server, sender, synchronizer) -> {
                for (QueryStart l : listeners) l.onLoginStart(handler, server, sender, synchronizer);
            });

    private ServerLoginConnectionEvents() {
    }

    @FunctionalInterface
    public interface QueryStart {
        void onLoginStart(ServerLoginPacketListenerImpl handler, MinecraftServer server, LoginPacketSender sender,
                ServerLoginNetworking.LoginSynchronizer synchronizer);
    }
}
