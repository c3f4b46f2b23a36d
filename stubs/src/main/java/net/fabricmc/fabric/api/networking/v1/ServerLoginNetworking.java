// Plain stand-in for Fabric API, not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

/** The server's receivers for answers to login queries, by channel. */
public final class ServerLoginNetworking {
    private static final Map<Identifier, LoginQueryResponseHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ServerLoginNetworking() {
    }

    /** False when the channel already has a receiver. */
    public static boolean registerGlobalReceiver(Identifier channel, LoginQueryResponseHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static LoginQueryResponseHandler receiver(Identifier channel) {
        return RECEIVERS.get(channel);
    }

    @FunctionalInterface
    public interface LoginQueryResponseHandler {
        void receive(MinecraftServer server, ServerLoginPacketListenerImpl handler, boolean understood,
                FriendlyByteBuf buf, LoginSynchronizer synchronizer, PacketSender responseSender);
    }

    /** Holds the login open until a future completes. */
    @FunctionalInterface
    public interface LoginSynchronizer {
        void waitFor(Future<?> future);
    }
}
