// Plain stand-in for Fabric API, not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The server's play payload receivers, and sending payloads to a player's client. */
public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** False when the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** True when the player's client registered a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection != null && player.connection.getConnection().getRemoteChannels().contains(type.id());
    }

    /** Encodes the payload with its clientbound codec and sends the bytes to the player's client. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        byte[] data = PayloadTypeRegistryImpl.CLIENTBOUND_PLAY.encode(payload);
        player.connection.send(new ClientboundCustomPayloadPacket(payload.type().id(), data));
    }

    /** A payload arrived from the handler's client (server thread): decoded, then handed to its receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(ServerGamePacketListenerImpl handler, ServerboundCustomPayloadPacket packet) {
        PlayPayloadHandler receiver = RECEIVERS.get(packet.id());
        if (receiver == null) return;
        CustomPacketPayload payload = PayloadTypeRegistryImpl.SERVERBOUND_PLAY.decode(packet.id(), packet.data());
        Context context = new Context() {
            @Override
            public MinecraftServer server() {
                return handler.getPlayer().level().getServer();
            }

            @Override
            public ServerPlayer player() {
                return handler.getPlayer();
            }

            @Override
            public PacketSender responseSender() {
                return handler::send;
            }
        };
        receiver.receive(payload, context);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();

        PacketSender responseSender();
    }
}
