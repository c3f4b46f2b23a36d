// Plain stand-in for Fabric API, not the real thing.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import io.netty.channel.ChannelFutureListener;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** The client's receivers for the server's login queries, by channel. */
public final class ClientLoginNetworking {
    private static final Map<Identifier, LoginQueryRequestHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ClientLoginNetworking() {
    }

    /** False when the channel already has a receiver. */
    public static boolean registerGlobalReceiver(Identifier channel, LoginQueryRequestHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static LoginQueryRequestHandler receiver(Identifier channel) {
        return RECEIVERS.get(channel);
    }

    @FunctionalInterface
    public interface LoginQueryRequestHandler {
        /** The answer to the query; a future of null means "not understood". */
        CompletableFuture<FriendlyByteBuf> receive(Minecraft client, ClientHandshakePacketListenerImpl handler,
                FriendlyByteBuf buf, Consumer<ChannelFutureListener> callbacksConsumer);
    }
}
