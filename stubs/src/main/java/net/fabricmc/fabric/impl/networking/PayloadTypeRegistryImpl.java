// Plain stand-in for Fabric API, not the real thing.
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The payload types of one direction, with the codecs that write and read them. */
public final class PayloadTypeRegistryImpl implements PayloadTypeRegistry<RegistryFriendlyByteBuf> {
    /**
     * This stub has only the two play registries; Fabric API also keeps clientbound and
     * serverbound registries for the configuration phase.
     */
    public static final PayloadTypeRegistryImpl CLIENTBOUND_PLAY = new PayloadTypeRegistryImpl("clientbound play");
    public static final PayloadTypeRegistryImpl SERVERBOUND_PLAY = new PayloadTypeRegistryImpl("serverbound play");
    private final String name;
    private final Map<Identifier, CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, ?>> types =
            new ConcurrentHashMap<>();

    private PayloadTypeRegistryImpl(String name) {
        this.name = name;
    }

    @Override
    public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, T> register(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        CustomPacketPayload.TypeAndCodec<? super RegistryFriendlyByteBuf, T> entry =
                new CustomPacketPayload.TypeAndCodec<>(type, codec);
        if (types.putIfAbsent(type.id(), entry) != null) {
            throw new IllegalArgumentException("Packet type " + type + " is already registered for " + name);
        }
        return entry;
    }

    /** Encodes a payload with its registered codec. */
    @SuppressWarnings("unchecked")
    public byte[] encode(CustomPacketPayload payload) {
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        return buf.readAllBytes();
    }

    /** Decodes bytes sent on a channel with that channel's codec. */
    public CustomPacketPayload decode(Identifier id, byte[] data) {
        return (CustomPacketPayload) codec(id).decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data)));
    }

    private StreamCodec<? super RegistryFriendlyByteBuf, ?> codec(Identifier id) {
        var entry = types.get(id);
        if (entry == null) throw new IllegalArgumentException("Payload type " + id + " is not registered for " + name);
        return entry.codec();
    }
}
