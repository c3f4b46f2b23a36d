/*
 * Answers the command builder's questions from the client's copy of the server's Brigadier tree
 * and world. inspect prefixes the user's words with tellarix, parses them, and turns the children of
 * the last matched node into literal buttons and argument fields with a plain-language kind;
 * suggest reuses the same parse to ask the dispatcher for tab completions asynchronously. The
 * other helpers read local state only: root names under tellarix, the block under the crosshair, the
 * player list and the ground height. Each returns an empty or sentinel result when there is no
 * connection, player or level.
 */
package tellarix.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;

/**
 * The brains behind the visual command builder — the part that knows what can come
 * next.
 *
 * <p>It reads the SERVER's command tree (Brigadier's {@link CommandDispatcher} on
 * the network handler) rather than a hand-written list, so the builder never has
 * to be updated when a command is added: whatever the server can parse, the panel
 * can offer.
 *
 * <p>Two questions, both worth answering locally:
 *
 * <ul>
 *   <li><b>What comes next?</b> Walk the literals the user has chosen so far and
 *       report the children at that point — subcommands as buttons, everything else
 *       as inline value fields.</li>
 *   <li><b>Is it valid?</b> Let {@link CommandDispatcher#parse} say. It throws
 *       nothing; it returns a result with the exceptions on it.</li>
 * </ul>
 *
 * <p>It also carries the few client facts the builder needs that the tree can't
 * give it: the block being looked at, the online players and the ground height.
 */
public final class CommandTree {

    /** Everything the panel draws for one step of the chain. */
    public record Step(
            boolean valid,
            boolean runnable,
            List<String> literals,
            List<String[]> args,   // {name, kind}
            String error
    ) {
        public boolean finished() {
            // A step is finished when nothing can follow: no literal and no argument children.
            return literals.isEmpty() && args.isEmpty();
        }
    }

    private CommandTree() {}

    // ---- the tree --------------------------------------------------------------

    private static ClientPacketListener conn() {
        // Null when the client is not connected to a server; every caller of conn checks for that
        // first.
        return Minecraft.getInstance().getConnection();
    }

    /** The command names directly under the {@code tellarix} root, e.g. {@code spawn}. */
    public static List<String> roots() {
        List<String> out = new ArrayList<>();
        ClientPacketListener c = conn();
        if (c == null) return out;
        // getChild returns null when the received tree has no tellarix node, and an empty list comes
        // back.
        var vb = c.getCommands().getRoot().getChild("tellarix");
        if (vb == null) return out;
        for (var n : vb.getChildren()) out.add(n.getName());
        return out;
    }

    /**
     * Parse {@code line} and describe what the tree allows to follow it. The line is
     * a command BELOW the {@code tellarix} root, e.g. {@code "spawn"}, {@code ""}.
     *
     * <p>When the line doesn't parse to the end, the step carries the dispatcher's
     * own message.
     */
    public static Step inspect(String line) {
        ClientPacketListener c = conn();
        if (c == null) return new Step(false, false, List.of(), List.of(), "Not connected.");
        CommandDispatcher<net.minecraft.client.multiplayer.ClientSuggestionProvider> d = c.getCommands();
        // The blank case avoids a trailing space; an empty line parses as tellarix and yields the
        // roots as literals, while spawn parses as tellarix spawn.
        String full = line.isBlank() ? "tellarix" : "tellarix " + line.strip();

        var p = d.parse(full, c.getSuggestionsProvider());
        // Leftover input means parsing stopped early; the first recorded exception, if any,
        // supplies the message.
        if (p.getReader().canRead()) {
            String err = p.getExceptions().isEmpty()
                    ? "That does not fit here."
                    : p.getExceptions().values().iterator().next().getMessage();
            return new Step(false, false, List.of(), List.of(), err);
        }

        var ctx = p.getContext();
        while (ctx.getChild() != null) ctx = ctx.getChild();
        var nodes = ctx.getNodes();
        var node = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1).getNode();
        if (node == null) return new Step(false, false, List.of(), List.of(), "Unknown command.");
        // runnable means the input so far is already a complete command, even when more can
        // follow.
        boolean runnable = node.getCommand() != null;

        Collection<CommandNode<net.minecraft.client.multiplayer.ClientSuggestionProvider>> kids = node.getChildren();
        // A node that only redirects has no children of its own, so the redirect target's children
        // are offered instead.
        if (kids.isEmpty() && node.getRedirect() != null) kids = node.getRedirect().getChildren();

        List<String> lits = new ArrayList<>();
        List<String[]> args = new ArrayList<>();
        for (var k : kids) {
            if (k instanceof com.mojang.brigadier.tree.LiteralCommandNode) {
                lits.add(k.getName());
            } else if (k instanceof ArgumentCommandNode<?, ?> a) {
                // A string type's text reads "string()" in every mode, so greedy text is named from its mode.
                String type = a.getType() instanceof com.mojang.brigadier.arguments.StringArgumentType s
                        && s.getType() == com.mojang.brigadier.arguments.StringArgumentType.StringType.GREEDY_PHRASE
                        ? "greedyString()" : a.getType().toString();
                args.add(new String[]{a.getName(), kind(type, a.getName())});
            }
        }
        return new Step(true, runnable, lits, args, "");
    }

    /** Name an argument in words the player reads, from its type first and then
        its name. */
    private static String kind(String type, String name) {
        // Checks run in order and the first match wins: an argument named pos is coordinates
        // whatever its type, and a word argument named target reads as a player or bot; anything
        // unmatched is a word.
        String t = type.toLowerCase(java.util.Locale.ROOT);
        String n = name.toLowerCase(java.util.Locale.ROOT);
        if (t.contains("vec3") || t.contains("blockpos") || n.equals("pos")) return "coordinates";
        if (t.startsWith("integer") || t.startsWith("long")) return "a whole number";
        if (t.startsWith("float") || t.startsWith("double")) return "a number";
        if (t.startsWith("bool")) return "true or false";
        if (t.contains("entity") || t.contains("gameprofile") || n.contains("player")
                || n.contains("target") || n.contains("bot")) return "a player or bot";
        if (t.contains("greedy")) return "text";
        return "a word";
    }

    /** The spot on top of the block the local player is looking at (up to 128 blocks
        away), or {@code null} when there is no player or no block. Taken on the
        CLIENT: you're pointing at the spot you mean. */
    public static double[] lookSpot() {
        net.minecraft.client.player.LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return null;
        // Reach 128 with partial tick 1 and fluids ignored, so the ray passes through water to the
        // block beneath.
        HitResult hit = p.pick(128, 1f, false);
        // A miss also comes back as a block result, so the type must be checked as well.
        if (!(hit instanceof net.minecraft.world.phys.BlockHitResult b)
                || hit.getType() != HitResult.Type.BLOCK) return null;
        BlockPos at = b.getBlockPos();
        // Centre of the block's top face: block 10, 64, -3 gives 10.5, 65, -2.5.
        return new double[]{at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5};
    }

    /** Every player in the client's player list, as plain names, sorted. */
    public static List<String> onlinePlayers() {
        List<String> out = new ArrayList<>();
        ClientPacketListener c = conn();
        if (c == null) return out;
        for (PlayerInfo info : c.getOnlinePlayers()) out.add(info.getProfile().name());
        // Case-insensitive order, so alice sorts before Bob.
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    // ---- ground Y ---------------------------------------------------------------

    /** The ground height at {@code x,z} in the world the player is in, or
        {@link Integer#MIN_VALUE} when the chunk isn't loaded. Reading the CLIENT's
        own copy of the world costs the server nothing. */
    public static int groundY(int x, int z) {
        ClientLevel level = Minecraft.getInstance().level;
        // x >> 4 is floor division by 16, so block -1 lies in chunk -1, not 0; an unloaded chunk
        // returns the sentinel rather than a guessed height.
        if (level == null || !level.hasChunk(x >> 4, z >> 4)) return Integer.MIN_VALUE;
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    // ---- what finishes the words you started ------------------------------------

    /**
     * The ways to complete the path {@code line} has typed so far, asked of the
     * command dispatcher the way the chat box asks when you press Tab.
     *
     * Asked ASYNCHRONOUSLY: the answer may be a network round-trip, so the list is
     * handed to {@code out} when it arrives (an empty list on failure).
     */
    public static void suggest(String line, java.util.function.Consumer<List<String>> out) {
        ClientPacketListener c = conn();
        if (c == null) { out.accept(List.of()); return; }

        var d = c.getCommands();
        // The trailing space puts the cursor past the last word, so the dispatcher suggests what
        // can follow it rather than completions of it.
        String full = (line.isBlank() ? "tellarix" : "tellarix " + line.strip()) + " ";
        var p = d.parse(full, c.getSuggestionsProvider());

        // The callback runs on whichever thread completes the future, which need not be the client
        // thread, so out must cope with that.
        d.getCompletionSuggestions(p).thenAccept(s -> {
            List<String> list = new ArrayList<>();
            for (com.mojang.brigadier.suggestion.Suggestion sug : s.getList()) {
                list.add(sug.getText());
            }
            out.accept(list);
        }).exceptionally(t -> { out.accept(List.of()); return null; });
    }
}
