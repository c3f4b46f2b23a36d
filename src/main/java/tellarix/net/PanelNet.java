/*
 * Server side of the control panel: builds the snapshot for the player who asked and carries out
 * the panel's actions (refresh, spawn, viewkit, newteam, setteam, cmd), answering each with a
 * fresh snapshot.
 */
package tellarix.net;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import tellarix.TellaRixCommands;
import tellarix.bot.BotManager;
import tellarix.bot.Kits;
import tellarix.bot.Teams;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.LateSkins;
import tellarix.fakeplayer.util.RayTrace;
import tellarix.nick.NickManager;
import tellarix.platform.Internals;

/**
 * Only static helpers; the one shared state is VIEWED_KIT, which this class only adds to or
 * overwrites per player UUID.
 */
public final class PanelNet {
    /**
     * The snapshot's gear list follows this order, so index 0 is the head, 4 the main hand and 5
     * the off hand.
     */
    private static final EquipmentSlot[] GEAR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
    /** Most bots one spawn action makes. */
    private static final int MAX_SPAWN = 200;
    /** The kit each player last asked to see with viewkit. */
    private static final Map<UUID, String> VIEWED_KIT = new ConcurrentHashMap<>();

    private PanelNet() {
    }

    public static void action(ServerPlayer player, PanelAction action) {
        // A player without permission gets nothing back, not even a snapshot.
        if (!TellaRixCommands.allowed(player.createCommandSourceStack())) return;
        String notice = "";
        // Any other kind, "refresh" included, falls to default and gets just a snapshot with an
        // empty notice.
        switch (action.kind()) {
            case "spawn" -> notice = spawn(player, action);
            // The name is stored unchecked; an empty first argument stores "", the same as never
            // having viewed a kit.
            case "viewkit" -> VIEWED_KIT.put(player.getUUID(), action.arg(0));
            case "newteam" -> {
                String t = action.arg(0);
                // A blank name gives no notice; Teams.create's answer picks between the created
                // and already-exists messages.
                notice = t.isBlank() ? "" : Teams.create(t) ? "Team " + t + " created." : "Team " + t + " already exists.";
            }
            case "setteam" -> {
                // "-" removes the team: for args ["Bot3", "-"] t stays null, no error is set and
                // Teams.set gets null; any other name must resolve through Teams.find.
                String t = action.arg(1).equals("-") ? null : Teams.find(action.arg(1));
                if (t == null && !action.arg(1).equals("-")) {
                    notice = "No team " + action.arg(1) + ".";
                } else {
                    // For a live bot the team follows its real name from NickManager; an unknown
                    // name is used as given, so players and names not yet spawned can be set too.
                    BotPlayer bot = BotManager.bot(player.level().getServer(), action.arg(0));
                    String name = bot != null ? NickManager.realName(bot) : action.arg(0);
                    Teams.set(name, t);
                    notice = t == null ? name + " has no team now." : name + " is on team " + t + ".";
                }
            }
            case "cmd" -> notice = run(player, action.arg(0));
            default -> {
            }
        }
        // The panel asks for a refresh twice a second, so every answer carries the kit last viewed.
        Internals.get().sendPanel(player, snapshot(player, 0, notice, VIEWED_KIT.getOrDefault(player.getUUID(), "")));
    }

    /** Runs the line as the player and returns what the command answered. */
    private static String run(ServerPlayer player, String line) {
        // Each message the command sends to the capturing source is kept in order; a command that
        // says nothing gives "".
        List<String> said = new ArrayList<>();
        player.level().getServer().getCommands().performPrefixedCommand(
                Internals.get().capturingSource(player, c -> said.add(c.getString())), line);
        return String.join(" ", said);
    }

    /** [count, kit or - or randomgear, team or -, me|look|at, x, z]. */
    private static String spawn(ServerPlayer player, PanelAction a) {
        MinecraftServer server = player.level().getServer();
        ServerLevel level = player.level();
        int count;
        try {
            // Clamped to 1..200: "0" or "-5" gives 1, "500" gives 200; a non-number returns before
            // anything is created.
            count = Math.max(1, Math.min(MAX_SPAWN, Integer.parseInt(a.arg(0))));
        } catch (NumberFormatException e) {
            return "Not a number: " + a.arg(0);
        }
        String kit = a.arg(1);
        // The kit is checked before any bot is made; "-" leaves loadouts unset and "randomgear"
        // skips the lookup.
        if (!kit.equals("-") && !kit.equals("randomgear") && Kits.find(kit) == null) return "No kit " + kit + ".";
        String team = a.arg(2).equals("-") ? null : a.arg(2);
        Vec3 spot = null;
        // Any other placement, "me" included, leaves spot null, and the bots go on the ring around
        // the player.
        switch (a.arg(3)) {
            case "look" -> {
                // With a block hit at (10, 64, -3) the spot is the top centre, (10.5, 65, -2.5);
                // an entity hit or a miss leaves spot null.
                HitResult hit = RayTrace.rayTrace(player, 1f, 128, false);
                if (hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK) {
                    spot = new Vec3(b.getBlockPos().getX() + 0.5, b.getBlockPos().getY() + 1, b.getBlockPos().getZ() + 0.5);
                }
            }
            case "at" -> {
                try {
                    // Block coordinates are centred and put on the surface: "7", "-2" gives (7.5,
                    // surface height, -1.5).
                    spot = ground(level, Integer.parseInt(a.arg(4)) + 0.5, Integer.parseInt(a.arg(5)) + 0.5);
                } catch (NumberFormatException e) {
                    return "Not a spot: " + a.arg(4) + " " + a.arg(5);
                }
            }
            default -> {
            }
        }
        // The team is made before the loop so Teams.find resolves it for each bot.
        if (team != null) Teams.create(team);
        Set<String> taken = new HashSet<>();
        // For count 4 the angles are 0, 90, 180 and 270 degrees, giving (x+2, z), (x, z+2), (x-2,
        // z) and (x, z-2); with a spot every bot shares that one spot.
        for (int i = 0; i < count; i++) {
            // taken holds the names already picked in this action, on top of the server-side
            // checks in freeName.
            String name = freeName(server, taken);
            taken.add(name);
            // Without a spot the bots stand on a ring two blocks around the player.
            Vec3 pos = spot != null ? spot : ground(level, player.getX() + 2 * Math.cos(2 * Math.PI * i / count),
                    player.getZ() + 2 * Math.sin(2 * Math.PI * i / count));
            // Loadout and team are recorded under the name before createFake is called.
            if (!kit.equals("-")) BotManager.setLoadout(name, kit);
            if (team != null) Teams.set(name, Teams.find(team));
            // The bot faces the player's yaw with pitch 0 in survival mode, in the player's
            // dimension.
            BotPlayer.createFake(name, server, pos, player.getYRot(), 0, level.dimension(), GameType.SURVIVAL, false);
        }
        // The clamped count is reported, so "500" reads "Spawning 200 bots."
        return "Spawning " + count + (count == 1 ? " bot." : " bots.");
    }

    private static Vec3 ground(ServerLevel level, double x, double z) {
        // The height is the WORLD_SURFACE heightmap of the block column containing x and z;
        // flooring makes x = -0.5 fall in column -1.
        return new Vec3(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, (int) Math.floor(x), (int) Math.floor(z)), z);
    }

    /** The first of Bot1, Bot2, ... that no player, spawning bot or queued bot has. */
    private static String freeName(MinecraftServer server, Set<String> taken) {
        // Counting restarts at 1 on every call, so gaps are reused: with Bot1 and Bot3 in use the
        // next two are Bot2 and Bot4; the loop has no upper bound.
        for (int n = 1; ; n++) {
            String name = "Bot" + n;
            if (!taken.contains(name) && BotManager.player(server, name) == null && !BotPlayer.isSpawningPlayer(name)
                    && !BotManager.queued(name)) return name;
        }
    }

    /**
     * open is passed through unchanged; action always sends 0.
     */
    public static PanelSnapshot snapshot(ServerPlayer player, int open, String notice, String kit) {
        MinecraftServer server = player.level().getServer();
        List<PanelSnapshot.Bot> bots = new ArrayList<>();
        // The shown name is the profile name, while team, target and follow state are looked up by
        // the real name.
        for (BotPlayer b : BotManager.bots(server)) {
            String real = NickManager.realName(b);
            String team = Teams.teamOf(real);
            List<String> gear = new ArrayList<>(GEAR.length);
            for (EquipmentSlot slot : GEAR) gear.add(id(b.getItemBySlot(slot)));
            bots.add(new PanelSnapshot.Bot(b.getGameProfile().name(), team == null ? "" : team, b.getHealth(),
                    b.getMaxHealth(), b.getAbsorptionAmount(), b.getArmorValue(), b.getFoodData().getFoodLevel(),
                    b.getX(), b.getY(), b.getZ(), b.level().dimension().identifier().toString(),
                    BotManager.target(real), BotManager.following(real), List.copyOf(gear)));
        }
        // Members minus online non-bot players gives the first count: members [P1, Bot1, Bot2]
        // with P1 online give a count of 2 and players [P1]; offline members count as non-players.
        List<PanelSnapshot.Team> teamInfo = new ArrayList<>();
        for (String t : Teams.names()) {
            List<String> members = Teams.members(t);
            List<String> players = new ArrayList<>();
            for (String m : members) {
                if (BotManager.player(server, m) instanceof ServerPlayer p && !(p instanceof BotPlayer)) players.add(m);
            }
            teamInfo.add(new PanelSnapshot.Team(t, members.size() - players.size(), List.copyOf(players)));
        }
        return new PanelSnapshot(open, notice, List.copyOf(bots), Kits.names(), Teams.names(), List.copyOf(teamInfo),
                LateSkins.names(), Kits.view(kit, player.registryAccess()), player.getX(), player.getY(), player.getZ());
    }

    /** The item's id, or "" for an empty stack. */
    public static String id(ItemStack stack) {
        // The registry key in namespace:path form, such as minecraft:diamond_sword.
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
