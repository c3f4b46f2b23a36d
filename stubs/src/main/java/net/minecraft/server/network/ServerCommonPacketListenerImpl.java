// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.network;

import java.net.SocketAddress;

import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server's end of a player's connection. */
public abstract class ServerCommonPacketListenerImpl implements PacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerCommonPacketListenerImpl");
    protected final MinecraftServer server;
    protected final Connection connection;
    /**
     * The latency stays at the login cookie's value in this stub, while the game updates it from
     * the client's keep-alive replies.
     */
    private int latency;

    protected ServerCommonPacketListenerImpl(MinecraftServer server, Connection connection, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.latency = cookie.latency();
        connection.setListener(this);
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public int latency() {
        return latency;
    }

    public Connection getConnection() {
        return connection;
    }

    public SocketAddress getRemoteAddress() {
        return connection.getRemoteAddress();
    }

    /** Ends the connection; the server then handles the leave on its thread. */
    public void disconnect(Component reason) {
        connection.disconnect(reason);
        server.execute(() -> connection.handleDisconnection(new DisconnectionDetails(reason)));
    }

    @Override
    public void onDisconnect(DisconnectionDetails details) {
        LOGGER.info("{} lost connection: {}", this, details.reason().getString());
    }
}
