/*
 * Server to client: the settings of one scope, either the global settings (team empty) or one
 * team's, each row with its value and, for a team, whether the team overrides the global value.
 */
package tellarix.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SettingsSnapshot(String team, List<Row> rows) implements CustomPacketPayload {

    /** One setting: its key, the value in force for the scope, and whether a team set it itself. */
    public record Row(String key, boolean value, boolean override) {
    }

    public static final Type<SettingsSnapshot> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("tellarix", "settings_snapshot"));
    public static final StreamCodec<FriendlyByteBuf, SettingsSnapshot> CODEC =
            StreamCodec.of(SettingsSnapshot::write, SettingsSnapshot::read);

    /** Global settings rather than a team's. */
    public boolean global() {
        return team.isEmpty();
    }

    private static void write(FriendlyByteBuf buf, SettingsSnapshot s) {
        buf.writeUtf(s.team);
        buf.writeVarInt(s.rows.size());
        for (Row r : s.rows) {
            buf.writeUtf(r.key);
            buf.writeBoolean(r.value);
            buf.writeBoolean(r.override);
        }
    }

    private static SettingsSnapshot read(FriendlyByteBuf buf) {
        String team = buf.readUtf();
        int n = buf.readVarInt();
        List<Row> rows = new ArrayList<>(n);
        for (int i = 0; i < n; i++) rows.add(new Row(buf.readUtf(), buf.readBoolean(), buf.readBoolean()));
        return new SettingsSnapshot(team, List.copyOf(rows));
    }

    @Override
    public Type<SettingsSnapshot> type() {
        return TYPE;
    }
}
