// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.LoginPacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

/** The server's end of a connection while the player logs in: runs the login queries. */
public class ServerLoginPacketListenerImpl {
    private final MinecraftServer server;
    private final Connection connection;
    private final GameProfile profile;

    public ServerLoginPacketListenerImpl(MinecraftServer server, Connection connection, GameProfile profile) {
        this.server = server;
        this.connection = connection;
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * The query round trip: the server's QUERY_START listeners send queries (on the server thread),
     * each query's bytes go to the client, whose answer (or "not understood") comes back to the server's
     * receiver for that channel (on the server thread). Returns once every answer was read and every
     * future handed to the synchronizer is done.
     */
    public void runLoginQueries(ClientHandshakePacketListenerImpl client) {
        List<Map.Entry<Identifier, byte[]>> queries = new ArrayList<>();
        List<Future<?>> waits = new ArrayList<>();
        ServerLoginNetworking.LoginSynchronizer sync = waits::add;
        LoginPacketSender sender = new LoginPacketSender() {
            @Override
            public void sendPacket(Identifier channel, FriendlyByteBuf buf) {
                queries.add(Map.entry(channel, buf.readAllBytes()));
            }

            @Override
            public void sendPacket(Packet<?> packet) {
                connection.send(packet);
            }
        };
        server.submit(() -> ServerLoginConnectionEvents.QUERY_START.invoker().onLoginStart(this, server, sender, sync))
                .join();
        for (int i = 0; i < queries.size(); i++) {
            Identifier channel = queries.get(i).getKey();
            byte[] answer = client.handleCustomQuery(channel, queries.get(i).getValue());
            System.out.println("[Login] query " + channel + " " + (answer == null ? "not understood" : "answered"));
            ServerLoginNetworking.LoginQueryResponseHandler handler = ServerLoginNetworking.receiver(channel);
            if (handler == null) continue;
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(answer == null ? new byte[0] : answer));
            server.submit(() -> handler.receive(server, this, answer != null, buf, sync, sender)).join();
        }
        for (Future<?> f : waits) {
            try {
                f.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException("login wait failed", e);
            }
        }
    }
}
