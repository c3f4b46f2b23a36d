// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network;

import java.net.SocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import io.netty.channel.Channel;
import io.netty.channel.local.LocalAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;

/**
 * One end of an in-process link. A packet sent here is handed to the peer end's listener on the
 * peer's thread; an end without a peer (a bot's) sends nowhere.
 */
public class Connection {
    private final PacketFlow receiving;
    private Channel channel;
    private volatile PacketListener packetListener;
    private Connection peer;
    private Executor peerThread;
    private volatile boolean connected = true;
    private boolean disconnectionHandled;
    /** The play payload channels the other side registered receivers for. */
    private final Set<Identifier> remoteChannels = ConcurrentHashMap.newKeySet();

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    /** Links two ends: each delivers to the other on the given thread of the other side. */
    public static void connect(Connection a, Executor aThread, Connection b, Executor bThread) {
        a.peer = b;
        a.peerThread = bThread;
        b.peer = a;
        b.peerThread = aThread;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    public PacketFlow getSending() {
        return receiving.getOpposite();
    }

    public void setListener(PacketListener listener) {
        this.packetListener = listener;
    }

    public PacketListener getPacketListener() {
        return packetListener;
    }

    public Set<Identifier> getRemoteChannels() {
        return remoteChannels;
    }

    public void send(Packet<?> packet) {
        Connection to = peer;
        if (!connected || to == null) return;
        peerThread.execute(() -> {
            PacketListener l = to.packetListener;
            if (l != null && to.connected) l.handlePacket(packet);
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isMemoryConnection() {
        return true;
    }

    public SocketAddress getRemoteAddress() {
        return channel != null ? channel.remoteAddress() : new LocalAddress("local");
    }

    public void tick() {
        PacketListener l = packetListener;
        if (connected && l != null) l.tick();
    }

    /** Closes this end; the peer's listener hears of it on its own thread. */
    public void disconnect(Component reason) {
        if (!connected) return;
        connected = false;
        Connection to = peer;
        if (to != null) peerThread.execute(() -> {
            to.connected = false;
            to.handleDisconnection(new DisconnectionDetails(reason));
        });
    }

    /** Tells the listener once that the connection ended. */
    public void handleDisconnection(DisconnectionDetails details) {
        PacketListener l;
        synchronized (this) {
            if (disconnectionHandled) return;
            disconnectionHandled = true;
            l = packetListener;
        }
        if (l != null) l.onDisconnect(details);
    }
}
