// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** The client's end of a connection while logging in: answers the server's login queries. */
public class ClientHandshakePacketListenerImpl {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientHandshakePacketListenerImpl(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /** The answer to a query on {@code channel}, or null when no receiver understands it. */
    public byte[] handleCustomQuery(Identifier channel, byte[] query) {
        ClientLoginNetworking.LoginQueryRequestHandler handler = ClientLoginNetworking.receiver(channel);
        if (handler == null) return null;
        FriendlyByteBuf answer = handler.receive(minecraft, this, new FriendlyByteBuf(Unpooled.wrappedBuffer(query)),
                listener -> { }).join();
        return answer == null ? null : answer.readAllBytes();
    }
}
