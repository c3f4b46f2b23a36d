// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.commands;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import net.minecraft.client.multiplayer.ClientSuggestionProvider;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server's command dispatcher with the game's own {@code tp}, {@code spectate}, {@code give} and {@code enchant}. */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");
    public static final int LEVEL_GAMEMASTERS = 2;
    private static final SimpleCommandExceptionType NO_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown id"));
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Targets and destinations here are single player names and coordinates are plain numbers,
        // unlike the game's tp, which takes entity selectors and relative or local coordinates.
        dispatcher.register(literal("tp").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("x", DoubleArgumentType.doubleArg()).then(argument("y", DoubleArgumentType.doubleArg())
                        .then(argument("z", DoubleArgumentType.doubleArg())
                                .executes(c -> teleportTo(c, c.getSource().getPlayerOrException())))))
                .then(argument("targets", StringArgumentType.word())
                        .executes(c -> teleportTo(c.getSource(), c.getSource().getPlayerOrException(), entity(c, "targets")))
                        .then(argument("destination", StringArgumentType.word())
                                .executes(c -> teleportTo(c.getSource(), entity(c, "targets"), entity(c, "destination"))))
                        .then(argument("x", DoubleArgumentType.doubleArg()).then(argument("y", DoubleArgumentType.doubleArg())
                                .then(argument("z", DoubleArgumentType.doubleArg())
                                        .executes(c -> teleportTo(c, entity(c, "targets"))))))));
        dispatcher.register(literal("spectate").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .executes(c -> spectate(c.getSource(), null))
                .then(argument("target", StringArgumentType.word())
                        .executes(c -> spectate(c.getSource(), entity(c, "target")))));
        dispatcher.register(literal("give").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("targets", StringArgumentType.word()).then(argument("item", StringArgumentType.word())
                        .executes(c -> give(c, 1))
                        .then(argument("count", IntegerArgumentType.integer(1))
                                .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        dispatcher.register(literal("enchant").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("targets", StringArgumentType.word()).then(argument("enchantment", StringArgumentType.word())
                        .executes(c -> enchant(c, 1))
                        .then(argument("level", IntegerArgumentType.integer(1))
                                .executes(c -> enchant(c, IntegerArgumentType.getInteger(c, "level")))))));
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line (a leading slash is dropped); a failure is told to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    /** Sends the player the part of the tree it may use. */
    public void sendCommands(ServerPlayer player) {
        CommandSourceStack source = player.createCommandSourceStack();
        RootCommandNode<ClientSuggestionProvider> root = new RootCommandNode<>();
        Map<CommandNode<CommandSourceStack>, CommandNode<ClientSuggestionProvider>> copies = new HashMap<>();
        copies.put(dispatcher.getRoot(), root);
        for (CommandNode<CommandSourceStack> child : dispatcher.getRoot().getChildren()) {
            if (child.canUse(source)) root.addChild(copy(child, source, copies));
        }
        player.connection.send(new ClientboundCommandsPacket(root));
    }

    /** A client copy of a node: same name, type, children and redirect; runnable nodes are marked runnable. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CommandNode<ClientSuggestionProvider> copy(CommandNode<CommandSourceStack> node,
            CommandSourceStack source, Map<CommandNode<CommandSourceStack>, CommandNode<ClientSuggestionProvider>> copies) {
        CommandNode<ClientSuggestionProvider> done = copies.get(node);
        if (done != null) return done;
        ArgumentBuilder<ClientSuggestionProvider, ?> b = node instanceof ArgumentCommandNode<?, ?> a
                ? RequiredArgumentBuilder.argument(a.getName(), (ArgumentType) a.getType())
                : LiteralArgumentBuilder.literal(node.getName());
        if (node.getCommand() != null) b.executes(c -> 0);
        if (node.getRedirect() != null) b.redirect(copy(node.getRedirect(), source, copies));
        CommandNode<ClientSuggestionProvider> out = b.build();
        copies.put(node, out);
        for (CommandNode<CommandSourceStack> child : node.getChildren()) {
            if (child.canUse(source)) out.addChild(copy(child, source, copies));
        }
        return out;
    }

    /** The online player with the name an argument gives. */
    private static ServerPlayer entity(CommandContext<CommandSourceStack> c, String argument) throws CommandSyntaxException {
        // Only a player name is accepted here, while the game's entity arguments also take
        // selectors such as @s and UUIDs, and they can match entities that are not players.
        String name = StringArgumentType.getString(c, argument);
        ServerPlayer p = c.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (p == null) throw NO_ENTITY.create();
        return p;
    }

    private static int teleportTo(CommandContext<CommandSourceStack> c, ServerPlayer target) {
        double x = DoubleArgumentType.getDouble(c, "x"), y = DoubleArgumentType.getDouble(c, "y"),
                z = DoubleArgumentType.getDouble(c, "z");
        target.teleportTo(target.level(), x, y, z, Set.of(), target.getYRot(), target.getXRot(), true);
        c.getSource().sendSuccess(() -> Component.literal("Teleported " + target.getName().getString() + " to "
                + String.format(java.util.Locale.ROOT, "%.6f, %.6f, %.6f", x, y, z)), true);
        return 1;
    }

    private static int teleportTo(CommandSourceStack source, ServerPlayer target, Entity destination) {
        ServerLevel level = (ServerLevel) destination.level();
        target.teleportTo(level, destination.getX(), destination.getY(), destination.getZ(), Set.of(),
                destination.getYRot(), destination.getXRot(), true);
        source.sendSuccess(() -> Component.literal("Teleported " + target.getName().getString() + " to "
                + destination.getName().getString()), true);
        return 1;
    }

    /** Puts count of the item (an id such as diamond_sword) into the target's inventory. */
    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer target = entity(c, "targets");
        Item item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(StringArgumentType.getString(c, "item")))
                .orElseThrow(UNKNOWN::create);
        String name = new ItemStack(item).getHoverName().getString();
        // This adds one stack holding the whole count and drops nothing, whereas the game splits
        // the count into stacks of the item's size, refuses more than 100 stacks, and drops what
        // does not fit.
        target.getInventory().add(new ItemStack(item, count));
        c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + name + "] to "
                + target.getName().getString()), true);
        return 1;
    }

    /** Enchants the item in the target's main hand. */
    private static int enchant(CommandContext<CommandSourceStack> c, int level) throws CommandSyntaxException {
        ServerPlayer target = entity(c, "targets");
        Holder<Enchantment> e = target.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(Identifier.parse(StringArgumentType.getString(c, "enchantment"))).orElseThrow(UNKNOWN::create);
        ItemStack held = target.getMainHandItem();
        if (held.isEmpty()) {
            c.getSource().sendFailure(Component.literal(target.getName().getString() + " is not holding any item"));
            return 0;
        }
        // Any enchantment goes onto any held item at any level here, whereas the game rejects
        // levels above the enchantment's maximum, items it cannot go on, and clashes with
        // enchantments already on the item.
        held.enchant(e, level);
        c.getSource().sendSuccess(() -> Component.literal("Applied enchantment " + Enchantment.getFullname(e, level).getString()
                + " to " + target.getName().getString() + "'s item"), true);
        return 1;
    }

    /** Watches through {@code target}'s eyes; no target returns the view to the player. */
    private static int spectate(CommandSourceStack source, Entity target) throws CommandSyntaxException {
        // There is no game mode check here, whereas the game refuses unless the player is in
        // spectator mode.
        ServerPlayer player = source.getPlayerOrException();
        if (target == player) {
            source.sendFailure(Component.literal("Can't spectate self"));
            return 0;
        }
        player.setCamera(target);
        source.sendSuccess(() -> Component.literal(target == null ? "Stopped spectating"
                : "Now spectating " + target.getName().getString()), false);
        return 1;
    }

    /** Which kind of server a command set is for. */
    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
