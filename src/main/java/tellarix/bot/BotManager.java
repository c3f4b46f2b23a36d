/*
 * The bots' shared state and orders, keyed by real name: what each attacks, whom it follows and
 * the loadout it gets when placed. The server tick places queued bots a few at a time and drives
 * the orders: a follower walks to its player and stops near; an attacker walks to its target and
 * hits it in reach through the action pack. Free-for-all gives every bot without a living target
 * the nearest bot that is not a teammate.
 */
package tellarix.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

import tellarix.fakeplayer.bot.BotPathing;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.nick.NickManager;
import tellarix.platform.Internals;

public final class BotManager {
    /** Placements run per tick; the rest wait for the next ticks. */
    private static final int PLACE_PER_TICK = 4;
    private static final double REACH = 3.0;

    private static final Queue<Runnable> QUEUE = new ArrayDeque<>();
    private static final Set<String> QUEUED = new HashSet<>();
    private static final Map<String, String> TARGET = new ConcurrentHashMap<>();
    private static final Map<String, String> FOLLOW = new ConcurrentHashMap<>();
    private static final Map<String, String> LOADOUT = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    private static boolean ffa;
    private static @Nullable MinecraftServer server;

    private BotManager() {
    }

    public static void enqueuePlacement(String botName, Runnable placement) {
        QUEUED.add(botName);
        QUEUE.add(() -> {
            QUEUED.remove(botName);
            placement.run();
        });
    }

    /** True while the bot waits in the placement queue. */
    public static boolean queued(String botName) {
        return QUEUED.contains(botName);
    }

    /** The requested spot, or the nearest free one on rings around it when a bot already stands there. */
    public static Vec3 placeAt(String botName, Vec3 requested) {
        if (!taken(botName, requested)) return requested;
        for (int r = 1; r <= 16; r++) {
            for (int k = 0; k < 6 * r; k++) {
                double a = 2 * Math.PI * k / (6 * r);
                Vec3 spot = requested.add(r * Math.cos(a), 0, r * Math.sin(a));
                if (!taken(botName, spot)) return spot;
            }
        }
        return requested;
    }

    private static boolean taken(String botName, Vec3 spot) {
        if (server == null) return false;
        for (BotPlayer b : bots(server)) {
            if (b.getGameProfile().name().equals(botName)) continue;
            double dx = b.getX() - spot.x, dz = b.getZ() - spot.z;
            if (dx * dx + dz * dz < 0.36 && Math.abs(b.getY() - spot.y) < 2) return true;
        }
        return false;
    }

    /** What the bot gets when placed: a kit name, or "randomgear". */
    public static void setLoadout(String botName, String what) {
        LOADOUT.put(botName, what);
    }

    public static void applyPendingLoadout(BotPlayer bot) {
        String what = LOADOUT.remove(NickManager.realName(bot));
        if (what == null) return;
        if (what.equals("randomgear")) randomGear(bot);
        else Kits.give(what, bot);
    }

    /** Id endings of the armour for slots 36 (feet) to 39 (head). */
    private static final String[] PIECES = {"_boots", "_leggings", "_chestplate", "_helmet"};

    /** A random armour piece in each armour slot and a random sword in the first hotbar slot. */
    private static void randomGear(BotPlayer bot) {
        Inventory inv = bot.getInventory();
        for (int i = 0; i < 4; i++) inv.setItem(36 + i, randomItem(PIECES[i]));
        inv.setItem(0, randomItem("_sword"));
    }

    /** One of the registered items whose id ends with the suffix, or an empty stack when none does. */
    private static ItemStack randomItem(String suffix) {
        List<Item> fit = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) if (BuiltInRegistries.ITEM.getKey(item).getPath().endsWith(suffix)) fit.add(item);
        return fit.isEmpty() ? ItemStack.EMPTY : new ItemStack(fit.get(RANDOM.nextInt(fit.size())));
    }

    /** Forgets a bot that is leaving: its orders, team and pending loadout. */
    public static void releaseTrackedBot(MinecraftServer server, String botName) {
        TARGET.remove(botName);
        FOLLOW.remove(botName);
        LOADOUT.remove(botName);
        Teams.set(botName, null);
    }

    public static String target(String botName) {
        return TARGET.getOrDefault(botName, "");
    }

    public static String following(String botName) {
        return FOLLOW.getOrDefault(botName, "");
    }

    /** Sets whom the bot attacks; null stops it. */
    public static void attack(BotPlayer bot, @Nullable String target) {
        order(TARGET, bot, target);
    }

    /** Sets whom the bot follows; null stops it. */
    public static void follow(BotPlayer bot, @Nullable String player) {
        order(FOLLOW, bot, player);
    }

    /** Puts the bot's order in the map; null ends it and, if it had one, stops the bot's actions. */
    private static void order(Map<String, String> orders, BotPlayer bot, @Nullable String whom) {
        String name = NickManager.realName(bot);
        if (whom == null) {
            if (orders.remove(name) != null) Internals.get().actionPack(bot).stopAll();
        } else {
            orders.put(name, whom);
        }
    }

    /** Free-for-all on: every bot takes the nearest non-teammate. Off: every target is cleared. */
    public static void ffa(MinecraftServer server, boolean on) {
        ffa = on;
        if (!on) for (BotPlayer b : bots(server)) attack(b, null);
    }

    public static List<BotPlayer> bots(MinecraftServer server) {
        List<BotPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p instanceof BotPlayer b) out.add(b);
        return out;
    }

    /** An online player (bot or not) by shown or real name, any case. */
    public static @Nullable ServerPlayer player(MinecraftServer server, String name) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.getGameProfile().name().equalsIgnoreCase(name) || NickManager.realName(p).equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public static @Nullable BotPlayer bot(MinecraftServer server, String name) {
        return player(server, name) instanceof BotPlayer b ? b : null;
    }

    public static boolean teammates(String a, String b) {
        String t = Teams.teamOf(a);
        return t != null && t.equals(Teams.teamOf(b));
    }

    public static void tick(MinecraftServer server) {
        BotManager.server = server;
        for (int i = 0; i < PLACE_PER_TICK && !QUEUE.isEmpty(); i++) QUEUE.poll().run();
        List<BotPlayer> bots = bots(server);
        for (BotPlayer bot : bots) drive(server, bot, bots);
    }

    private static void drive(MinecraftServer server, BotPlayer bot, List<BotPlayer> bots) {
        String name = NickManager.realName(bot);
        if (!bot.isAlive()) return;
        String tn = TARGET.get(name);
        ServerPlayer target = tn == null ? null : player(server, tn);
        if (ffa && (target == null || !target.isAlive())) {
            target = nearestFoe(bot, name, bots);
            if (target != null) TARGET.put(name, target.getGameProfile().name());
        }
        if (tn != null || target != null) {
            if (target == null || !target.isAlive() || target == bot) {
                attack(bot, null);
                return;
            }
            steer(bot, target, REACH - 0.5);
            if (bot.position().subtract(target.position()).lengthSqr() <= REACH * REACH
                    && bot.getAttackStrengthScale(0.5f) >= 1.0f) {
                BotPlayerActionPack pack = Internals.get().actionPack(bot);
                pack.lookAt(target.getEyePosition());
                pack.start(BotPlayerActionPack.ActionType.ATTACK, BotPlayerActionPack.Action.once());
            }
            return;
        }
        String fn = FOLLOW.get(name);
        ServerPlayer leader = fn == null ? null : player(server, fn);
        if (leader != null && leader != bot) steer(bot, leader, 3.0);
    }

    /** Points the bot's path follower at the entity unless it already walks to it. */
    private static void steer(BotPlayer bot, ServerPlayer to, double range) {
        BotPathing p = bot.getPathFollower();
        if (p == null || p.isDone() || p.getTarget() != to) bot.setPathFollower(new BotPathing(bot, to, range));
    }

    private static @Nullable BotPlayer nearestFoe(BotPlayer bot, String name, List<BotPlayer> bots) {
        BotPlayer best = null;
        double bestD = Double.MAX_VALUE;
        for (BotPlayer b : bots) {
            if (b == bot || !b.isAlive() || b.level() != bot.level() || teammates(name, NickManager.realName(b))) continue;
            double d = bot.position().subtract(b.position()).lengthSqr();
            if (d < bestD) {
                bestD = d;
                best = b;
            }
        }
        return best;
    }
}
