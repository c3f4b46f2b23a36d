/*
 * The /tellarix commands: the control panel and settings screens, kits, removing bots, follow and
 * attack orders, free-for-all, nicknames and team orders. Every command needs operator rights.
 * Bots and players are named by their shown or real name, in any case.
 */
package tellarix;

import java.util.List;
import java.util.Set;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

import tellarix.bot.BotManager;
import tellarix.bot.Kits;
import tellarix.bot.Teams;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.net.PanelNet;
import tellarix.net.SettingsNet;
import tellarix.nick.NickManager;
import tellarix.platform.Internals;

/**
 * Static-only command class: register wires each branch of the tree to one private handler, and
 * each handler answers through ok or fail and returns what Brigadier reports as the command
 * result, which is 0 on failure, 1 for a single change, or the number of bots touched.
 */
public final class TellaRixCommands {
    private TellaRixCommands() {
    }

    /** Operator rights (permission level 2), as vanilla's game-master commands ask. */
    public static boolean allowed(CommandSourceStack source) {
        return source.hasPermission(2);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check sits on the root literal, so a source that fails allowed cannot reach
        // or run any subcommand below it.
        dispatcher.register(Commands.literal("tellarix").requires(TellaRixCommands::allowed)
                .then(Commands.literal("controlpanel").executes(c -> controlPanel(c.getSource())))
                .then(Commands.literal("settings").executes(c -> {
                    // getPlayerOrException throws CommandSyntaxException when the source is not a
                    // player, such as the console, so the command fails before anything is sent.
                    SettingsNet.sendGlobal(c.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("createkit").then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> createKit(c.getSource(), str(c, "name")))))
                .then(Commands.literal("givekit").then(Commands.argument("kit", StringArgumentType.word())
                        .then(Commands.argument("target", StringArgumentType.word())
                                .executes(c -> giveKit(c.getSource(), str(c, "kit"), str(c, "target"))))))
                .then(Commands.literal("givekitall").then(Commands.argument("kit", StringArgumentType.word())
                        .executes(c -> giveKitAll(c.getSource(), str(c, "kit")))))
                .then(Commands.literal("deletekit").then(Commands.argument("kit", StringArgumentType.word())
                        .executes(c -> deleteKit(c.getSource(), str(c, "kit")))))
                .then(Commands.literal("kill").executes(c -> kill(c.getSource(), null))
                        .then(Commands.argument("bot", StringArgumentType.word())
                                .executes(c -> kill(c.getSource(), str(c, "bot")))))
                .then(Commands.literal("follow").then(Commands.argument("bot", StringArgumentType.word())
                        .then(Commands.literal("stop").executes(c -> follow(c.getSource(), str(c, "bot"), null)))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(c -> follow(c.getSource(), str(c, "bot"), str(c, "player"))))))
                .then(Commands.literal("attack")
                        .then(Commands.literal("stop").then(Commands.argument("bot", StringArgumentType.word())
                                .executes(c -> attack(c.getSource(), null, str(c, "bot")))))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("bot", StringArgumentType.word())
                                        .executes(c -> attack(c.getSource(), str(c, "player"), str(c, "bot"))))))
                .then(Commands.literal("ffa")
                        .then(Commands.literal("start").executes(c -> ffa(c.getSource(), true)))
                        .then(Commands.literal("stop").executes(c -> ffa(c.getSource(), false))))
                .then(Commands.literal("nick").then(Commands.argument("bot", StringArgumentType.word())
                        .then(Commands.argument("name", StringArgumentType.word())
                                .then(Commands.argument("skin", StringArgumentType.word())
                                        .executes(c -> nick(c.getSource(), str(c, "bot"), str(c, "name"), str(c, "skin")))))))
                .then(Commands.literal("team")
                        .then(Commands.literal("delete").then(Commands.argument("team", StringArgumentType.word())
                                .then(Commands.literal("confirm").executes(c -> deleteTeam(c.getSource(), str(c, "team"))))))
                        .then(Commands.argument("team", StringArgumentType.word())
                                .executes(c -> teamSettings(c.getSource(), str(c, "team")))
                                .then(Commands.literal("kit").then(Commands.argument("kit", StringArgumentType.word())
                                        .executes(c -> teamKit(c.getSource(), str(c, "team"), str(c, "kit")))))
                                .then(Commands.literal("tp").then(Commands.argument("x", DoubleArgumentType.doubleArg())
                                        .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                                        .executes(c -> teamTp(c.getSource(), str(c, "team"),
                                                                DoubleArgumentType.getDouble(c, "x"),
                                                                DoubleArgumentType.getDouble(c, "y"),
                                                                DoubleArgumentType.getDouble(c, "z")))))))
                                .then(Commands.literal("follow")
                                        .then(Commands.literal("stop").executes(c -> teamFollow(c.getSource(), str(c, "team"), null)))
                                        .then(Commands.argument("player", StringArgumentType.word())
                                                .executes(c -> teamFollow(c.getSource(), str(c, "team"), str(c, "player"))))))));
    }

    /**
     * Every name argument is a StringArgumentType word, so it is one unquoted token with no
     * spaces.
     */
    private static String str(CommandContext<CommandSourceStack> c, String name) {
        return StringArgumentType.getString(c, name);
    }

    /**
     * Feedback goes only to the source, because the broadcast flag is false, and the given result
     * is passed through so callers can return a count.
     */
    private static int ok(CommandSourceStack source, String text, int result) {
        source.sendSuccess(() -> Component.literal(text), false);
        return result;
    }

    /**
     * Returns 0, the result for a command that did nothing.
     */
    private static int fail(CommandSourceStack source, String text) {
        source.sendFailure(Component.literal(text));
        return 0;
    }

    /**
     * The client must have the mod, because the panel is sent as a snapshot that only the TellaRix
     * client can open.
     */
    private static int controlPanel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!Internals.get().hasPanelClient(player)) {
            return fail(source, "Install the TellaRix client mod to use the control panel.");
        }
        Internals.get().sendPanel(player, PanelNet.snapshot(player, 5, "", ""));
        return 1;
    }

    /**
     * The kit is taken from the calling player's own inventory, so the console cannot create kits.
     */
    private static int createKit(CommandSourceStack source, String name) throws CommandSyntaxException {
        Kits.save(name, source.getPlayerOrException());
        return ok(source, "Saved your inventory as kit " + name + ".", 1);
    }

    /**
     * The target is looked up before the kit, so a missing player is reported first; any online
     * player, bot or not, can be the target, matched by shown or real name.
     */
    private static int giveKit(CommandSourceStack source, String kit, String target) {
        ServerPlayer player = BotManager.player(source.getServer(), target);
        if (player == null) return fail(source, "No player or bot named " + target + ".");
        if (!Kits.give(kit, player)) return fail(source, "No kit named " + kit + ".");
        return ok(source, "Gave kit " + kit + " to " + player.getGameProfile().name() + ".", 1);
    }

    private static int giveKitAll(CommandSourceStack source, String kit) {
        return giveKitTo(source, kit, BotManager.bots(source.getServer()), "");
    }

    /** Gives the kit to each bot; whose ends the answer, such as " of team Red". */
    private static int giveKitTo(CommandSourceStack source, String kit, List<BotPlayer> bots, String whose) {
        // The kit is checked once up front, because the loop ignores Kits.give's own result; with
        // no bots the answer still succeeds but the result is 0.
        if (Kits.find(kit) == null) return fail(source, "No kit named " + kit + ".");
        for (BotPlayer b : bots) Kits.give(kit, b);
        return ok(source, "Gave kit " + kit + " to " + bots.size() + " bots" + whose + ".", bots.size());
    }

    private static int deleteKit(CommandSourceStack source, String kit) {
        if (!Kits.delete(kit)) return fail(source, "No kit named " + kit + ".");
        return ok(source, "Deleted kit " + kit + ".", 1);
    }

    /** Removes the bot (every bot when name is null) from the server. */
    private static int kill(CommandSourceStack source, @Nullable String name) {
        MinecraftServer server = source.getServer();
        List<BotPlayer> bots;
        if (name == null) {
            bots = BotManager.bots(server);
        } else {
            BotPlayer bot = BotManager.bot(server, name);
            if (bot == null) return fail(source, "No bot named " + name + ".");
            bots = List.of(bot);
        }
        for (BotPlayer b : bots) {
            // State is released under the real name, because BotManager's orders, loadouts and
            // teams are keyed that way; this also takes the bot out of its team.
            BotManager.releaseTrackedBot(server, NickManager.realName(b));
            b.leaveNextTick(Component.literal("Removed by /tellarix kill"));
        }
        // Example: one bot gives "Removed 1 bot." and result 1, while none online gives "Removed 0
        // bots." and result 0.
        return ok(source, "Removed " + bots.size() + (bots.size() == 1 ? " bot." : " bots."), bots.size());
    }

    /**
     * Brigadier prefers a literal that matches over an argument, so "follow <bot> stop" always
     * ends the order rather than looking up a player named stop.
     */
    private static int follow(CommandSourceStack source, String botName, @Nullable String playerName) {
        MinecraftServer server = source.getServer();
        BotPlayer bot = BotManager.bot(server, botName);
        if (bot == null) return fail(source, "No bot named " + botName + ".");
        String name = bot.getGameProfile().name();
        if (playerName == null) {
            BotManager.follow(bot, null);
            return ok(source, name + " stopped following.", 1);
        }
        ServerPlayer player = BotManager.player(server, playerName);
        // A bot is refused as its own leader; otherwise the player's profile name is stored, and
        // drive resolves it again on every tick.
        if (player == null || player == bot) return fail(source, "No player named " + playerName + " to follow.");
        BotManager.follow(bot, player.getGameProfile().name());
        return ok(source, name + " follows " + player.getGameProfile().name() + ".", 1);
    }

    /**
     * The argument order is player first, then bot; the stop form takes only the bot.
     */
    private static int attack(CommandSourceStack source, @Nullable String playerName, String botName) {
        MinecraftServer server = source.getServer();
        BotPlayer bot = BotManager.bot(server, botName);
        if (bot == null) return fail(source, "No bot named " + botName + ".");
        String name = bot.getGameProfile().name();
        // Clearing an order stops the bot's actions only if it had a target, as order decides.
        if (playerName == null) {
            BotManager.attack(bot, null);
            return ok(source, name + " stopped fighting.", 1);
        }
        ServerPlayer player = BotManager.player(server, playerName);
        if (player == null || player == bot) return fail(source, "No player named " + playerName + " to attack.");
        BotManager.attack(bot, player.getGameProfile().name());
        return ok(source, name + " attacks " + player.getGameProfile().name() + ".", 1);
    }

    private static int ffa(CommandSourceStack source, boolean on) {
        // Stopping clears the target of every online bot, including targets set with the attack
        // command.
        BotManager.ffa(source.getServer(), on);
        return ok(source, on ? "Free-for-all started." : "Free-for-all stopped.", 1);
    }

    private static int nick(CommandSourceStack source, String botName, String nick, String skin) {
        BotPlayer bot = BotManager.bot(source.getServer(), botName);
        if (bot == null) return fail(source, "No bot named " + botName + ".");
        NickManager.nick(bot, nick, skin);
        // The answer names the bot by its real name, because after nicking its shown name is the
        // new one.
        return ok(source, NickManager.realName(bot) + " is shown as " + nick + " with " + skin + "'s skin.", 1);
    }

    /**
     * The failure message is sent here, so callers just return 0 on null; the returned name is
     * Teams.find's form, which later steps compare exactly.
     */
    private static @Nullable String team(CommandSourceStack source, String team) {
        String t = Teams.find(team);
        if (t == null) fail(source, "No team named " + team + ".");
        return t;
    }

    private static int teamSettings(CommandSourceStack source, String team) throws CommandSyntaxException {
        // The player is required first, so the console fails before the team is even checked.
        ServerPlayer player = source.getPlayerOrException();
        String t = team(source, team);
        if (t == null) return 0;
        SettingsNet.sendTeam(player, t);
        return 1;
    }

    /** The team's bots that are online. */
    private static List<BotPlayer> teamBots(MinecraftServer server, String team) {
        // The comparison uses equals, which is case-sensitive, so callers pass the name that
        // team() returned rather than the typed one; bots are matched by the team of their real
        // name.
        return BotManager.bots(server).stream().filter(b -> team.equals(Teams.teamOf(NickManager.realName(b)))).toList();
    }

    private static int teamKit(CommandSourceStack source, String team, String kit) {
        String t = team(source, team);
        if (t == null) return 0;
        return giveKitTo(source, kit, teamBots(source.getServer(), t), " of team " + t);
    }

    private static int teamTp(CommandSourceStack source, String team, double x, double y, double z) {
        String t = team(source, team);
        if (t == null) return 0;
        List<BotPlayer> bots = teamBots(source.getServer(), t);
        // Every bot goes into the command source's level, not its own, with its rotation kept; the
        // empty flag set makes x, y and z absolute.
        for (BotPlayer b : bots) b.teleportTo(source.getLevel(), x, y, z, Set.of(), b.getYRot(), b.getXRot(), true);
        return ok(source, "Teleported " + bots.size() + " bots of team " + t + ".", bots.size());
    }

    private static int teamFollow(CommandSourceStack source, String team, @Nullable String playerName) {
        String t = team(source, team);
        if (t == null) return 0;
        MinecraftServer server = source.getServer();
        // A null player name means stop; a name that matches nobody fails before any bot is
        // changed.
        ServerPlayer player = playerName == null ? null : BotManager.player(server, playerName);
        if (playerName != null && player == null) return fail(source, "No player named " + playerName + " to follow.");
        List<BotPlayer> bots = teamBots(server, t);
        // A team bot that is itself the named player gets null, so it stops following instead of
        // following itself, but it still counts in the total.
        for (BotPlayer b : bots) BotManager.follow(b, player == null || player == b ? null : player.getGameProfile().name());
        // Example: four Red bots following Alex give "4 bots of team Red follow Alex." and result
        // 4.
        return ok(source, player == null ? "Team " + t + " stopped following."
                : bots.size() + " bots of team " + t + " follow " + player.getGameProfile().name() + ".", bots.size());
    }

    /**
     * The delete form needs the confirm literal, and because literals win, "team delete <team>"
     * alone never opens the settings of a team named delete.
     */
    private static int deleteTeam(CommandSourceStack source, String team) {
        String t = team(source, team);
        if (t == null) return 0;
        // Only the team goes; the answer says its bots stay online without a team.
        Teams.delete(t);
        return ok(source, "Deleted team " + t + "; its bots stay, without a team.", 1);
    }
}
