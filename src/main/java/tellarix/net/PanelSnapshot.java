/*
 * Server to client: everything the control panel shows, built for the player who asked. open
 * picks the tab to show (0 keeps the current one, 5 opens the panel at Home); notice is a short
 * message ("" for none); kit is the kit asked for with viewkit (an empty view otherwise).
 */
package tellarix.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The snapshot goes over the wire as a flat sequence with no field names or tags. Each list is a
 * VarInt count followed by that many entries. The three trailing doubles px, py and pz come last.
 */
public record PanelSnapshot(int open, String notice, List<Bot> bots, List<String> kits, List<String> teams,
        List<Team> teamInfo, List<String> skins, KitView kit, double px, double py, double pz)
        implements CustomPacketPayload {

    /** One bot; target and following are "" when none, gear is head, chest, legs, feet, hand, off hand. */
    public record Bot(String name, String team, float health, float maxHealth, float absorption, int armor, int food,
            double x, double y, double z, String dim, String target, String following, List<String> gear) {
    }

    /**
     * bots is a bare count sent as one VarInt, not a list, while players is a full string list.
     */
    public record Team(String name, int bots, List<String> players) {
    }

    /**
     * A KitView is always written, so kit must be non-null. An empty view with a name and no slots
     * costs the name plus a single VarInt 0.
     */
    public record KitView(String name, List<Slot> slots) {
    }

    /** One kit slot; id "" for an empty slot, info the enchantment line. */
    public record Slot(String id, int count, String info) {
    }

    /**
     * The identifier tellarix:panel_snapshot must be registered the same way on both sides for the
     * payload to be routed to this codec.
     */
    public static final Type<PanelSnapshot> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tellarix", "panel_snapshot"));
    /**
     * write and read must walk the fields in exactly the same order, because the buffer carries
     * nothing that would let a reader resync after a mismatch.
     */
    public static final StreamCodec<FriendlyByteBuf, PanelSnapshot> CODEC = StreamCodec.of(PanelSnapshot::write, PanelSnapshot::read);

    /**
     * Fields are written in record declaration order, with nested lists expanded inline where they
     * appear.
     */
    private static void write(FriendlyByteBuf buf, PanelSnapshot s) {
        buf.writeVarInt(s.open);
        buf.writeUtf(s.notice);
        buf.writeVarInt(s.bots.size());
        // Each bot is thirteen scalar fields followed by its gear list. Read rebuilds it from the
        // same sequence.
        for (Bot b : s.bots) {
            buf.writeUtf(b.name);
            buf.writeUtf(b.team);
            buf.writeFloat(b.health);
            buf.writeFloat(b.maxHealth);
            buf.writeFloat(b.absorption);
            buf.writeVarInt(b.armor);
            buf.writeVarInt(b.food);
            buf.writeDouble(b.x);
            buf.writeDouble(b.y);
            buf.writeDouble(b.z);
            buf.writeUtf(b.dim);
            buf.writeUtf(b.target);
            buf.writeUtf(b.following);
            writeStrings(buf, b.gear);
        }
        writeStrings(buf, s.kits);
        writeStrings(buf, s.teams);
        buf.writeVarInt(s.teamInfo.size());
        for (Team t : s.teamInfo) {
            buf.writeUtf(t.name);
            buf.writeVarInt(t.bots);
            writeStrings(buf, t.players);
        }
        writeStrings(buf, s.skins);
        // The kit's name and slots follow the skins list and come before the position.
        buf.writeUtf(s.kit.name);
        buf.writeVarInt(s.kit.slots.size());
        for (Slot sl : s.kit.slots) {
            buf.writeUtf(sl.id);
            buf.writeVarInt(sl.count);
            buf.writeUtf(sl.info);
        }
        // The position goes last, and read consumes it as the final three constructor arguments.
        buf.writeDouble(s.px);
        buf.writeDouble(s.py);
        buf.writeDouble(s.pz);
    }

    /**
     * This mirrors write step by step. Each loop's capacity comes from the count just read.
     */
    private static PanelSnapshot read(FriendlyByteBuf buf) {
        int open = buf.readVarInt();
        String notice = buf.readUtf();
        int n = buf.readVarInt();
        List<Bot> bots = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates constructor arguments left to right, so this call consumes the buffer
            // in the same order the bot loop in write produced it.
            bots.add(new Bot(buf.readUtf(), buf.readUtf(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readVarInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readUtf(), buf.readUtf(), buf.readUtf(), readStrings(buf)));
        }
        List<String> kits = readStrings(buf);
        List<String> teams = readStrings(buf);
        n = buf.readVarInt();
        List<Team> teamInfo = new ArrayList<>(n);
        for (int i = 0; i < n; i++) teamInfo.add(new Team(buf.readUtf(), buf.readVarInt(), readStrings(buf)));
        List<String> skins = readStrings(buf);
        String kitName = buf.readUtf();
        n = buf.readVarInt();
        List<Slot> slots = new ArrayList<>(n);
        for (int i = 0; i < n; i++) slots.add(new Slot(buf.readUtf(), buf.readVarInt(), buf.readUtf()));
        // The three readDouble calls sit after the kit slots in argument order, so they read the
        // trailing position. List.copyOf makes the outer lists unmodifiable; kits, teams and skins
        // already are, through readStrings.
        return new PanelSnapshot(open, notice, List.copyOf(bots), kits, teams, List.copyOf(teamInfo), skins,
                new KitView(kitName, List.copyOf(slots)), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /**
     * Writes a count and then each string. An empty list writes just a VarInt 0.
     */
    private static void writeStrings(FriendlyByteBuf buf, List<String> list) {
        buf.writeVarInt(list.size());
        for (String s : list) buf.writeUtf(s);
    }

    /**
     * Returns an unmodifiable copy. A count of 0 yields an empty list.
     */
    private static List<String> readStrings(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(buf.readUtf());
        return List.copyOf(out);
    }

    /**
     * The networking layer uses this type to match the payload with its codec.
     */
    @Override
    public Type<PanelSnapshot> type() {
        return TYPE;
    }
}
