/*
 * Client to server: one control panel action, a kind ("refresh", "spawn", "viewkit", "newteam",
 * "setteam" or "cmd") and its arguments.
 */
package tellarix.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PanelAction(String kind, List<String> args) implements CustomPacketPayload {
    public static final Type<PanelAction> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tellarix", "panel_action"));
    public static final StreamCodec<FriendlyByteBuf, PanelAction> CODEC = StreamCodec.of(PanelAction::write, PanelAction::read);

    /** The argument at index, or "" when there are fewer. */
    public String arg(int index) {
        return index < args.size() ? args.get(index) : "";
    }

    private static void write(FriendlyByteBuf buf, PanelAction a) {
        buf.writeUtf(a.kind);
        buf.writeVarInt(a.args.size());
        for (String s : a.args) buf.writeUtf(s);
    }

    private static PanelAction read(FriendlyByteBuf buf) {
        String kind = buf.readUtf();
        int n = buf.readVarInt();
        List<String> args = new ArrayList<>(n);
        for (int i = 0; i < n; i++) args.add(buf.readUtf());
        return new PanelAction(kind, List.copyOf(args));
    }

    @Override
    public Type<PanelAction> type() {
        return TYPE;
    }
}
