// Plain stand-in for Fabric API, not the real thing.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The client's play payload receivers, and sending payloads to the server. */
public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** False when the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** Encodes the payload with its serverbound codec and sends the bytes to the server. */
    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("Cannot send packets when not in game!");
        byte[] data = PayloadTypeRegistryImpl.SERVERBOUND_PLAY.encode(payload);
        // Fabric API sends a packet that holds the payload object, and the connection's codec
        // writes it later; this stub encodes the payload to bytes right away and sends only its id
        // and those bytes.
        connection.send(new ServerboundCustomPayloadPacket(payload.type().id(), data));
    }

    /** A payload arrived from the server (client thread): decoded, then handed to its receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(ClientPacketListener listener, ClientboundCustomPayloadPacket packet) {
        PlayPayloadHandler receiver = RECEIVERS.get(packet.id());
        if (receiver == null) return;
        CustomPacketPayload payload = PayloadTypeRegistryImpl.CLIENTBOUND_PLAY.decode(packet.id(), packet.data());
        Context context = new Context() {
            @Override
            public Minecraft client() {
                return listener.getMinecraft();
            }

            @Override
            public LocalPlayer player() {
                return listener.getMinecraft().player;
            }

            @Override
            public PacketSender responseSender() {
                return listener::send;
            }
        };
        receiver.receive(payload, context);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();

        PacketSender responseSender();
    }
}
