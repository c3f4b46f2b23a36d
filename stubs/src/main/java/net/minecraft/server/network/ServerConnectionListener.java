// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.netty.channel.ChannelFuture;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;

/** The server's open connections. The integrated server listens on no socket, so {@code channels} stays empty. */
public class ServerConnectionListener {
    private final MinecraftServer server;
    private final List<ChannelFuture> channels = new CopyOnWriteArrayList<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    public ServerConnectionListener(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void add(Connection connection) {
        connections.add(connection);
    }

    /** Ticks every open connection's listener and drops the closed ones. */
    public void tick() {
        for (Connection c : connections) {
            if (c.isConnected()) c.tick();
            else connections.remove(c);
        }
    }
}
