/*
 * Client to server: a click on one settings row. team names the snapshot's scope (empty for the
 * global settings); reset puts a team's row back to following the global value instead of flipping it.
 */
package tellarix.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SettingsClick(String team, String key, boolean reset) implements CustomPacketPayload {

    public static final Type<SettingsClick> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("tellarix", "settings_click"));
    public static final StreamCodec<FriendlyByteBuf, SettingsClick> CODEC = StreamCodec.of(
            (buf, c) -> {
                buf.writeUtf(c.team);
                buf.writeUtf(c.key);
                buf.writeBoolean(c.reset);
            },
            buf -> new SettingsClick(buf.readUtf(), buf.readUtf(), buf.readBoolean()));

    @Override
    public Type<SettingsClick> type() {
        return TYPE;
    }
}
