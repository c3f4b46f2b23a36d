/*
 * Tests the control panel end to end against the shared game. Panel actions go out as PanelAction
 * payloads through client networking. UI lines go through Game.input, followed by two ticks. The
 * panel's text is read back by capturing the text calls of one render pass. Tests name their teams
 * I3… and kits i3…, and cleanUp removes those and closes open screens after every test, so later
 * tests start without them. Bots spawned with Game.spawnBot have no team, so the test that makes
 * them kills them itself.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tellarix.bot.BotManager;
import tellarix.bot.Kits;
import tellarix.bot.Teams;
import tellarix.client.CommandTree;
import tellarix.client.ControlPanelScreen;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.net.PanelAction;
import tellarix.nick.NickManager;

/** The control panel's jobs, driven as the start drives them: commands, panel actions, clicks and keys. */
class PanelTest {
    /** Closes the panel and removes this class's bots, teams and kits (all named I3...), for the tests that follow. */
    @AfterEach
    void cleanUp() {
        // Escape is pressed at most three times while a screen stays open, so nested screens close
        // without the loop running forever.
        for (int i = 0; i < 3 && Game.onClient(() -> Game.client.gui.screen()) != null; i++) Game.input("key 256");
        for (String t : Teams.names()) {
            if (!t.startsWith("I3")) continue;
            // Bots are killed through the command, one per team member found.
            for (BotPlayer b : bots(t)) Game.input("/tellarix kill " + b.getGameProfile().name());
            // The team is deleted after its bots are killed.
            Teams.delete(t);
        }
        Kits.names().stream().filter(k -> k.startsWith("i3")).forEach(Kits::delete);
        // Two ticks let the kills and screen closes take effect before the next test.
        Game.ticks(2);
    }

    @Test
    void controlpanelOpensOnHome() {
        openPanel();
        // shown() is also the failure message, so a failure prints what the panel showed.
        assertTrue(shown().contains("What do you want to do?"), shown());
    }

    @Test
    void spawnFlowPutsKittedBotsOnANewTeamAndBotsShowsThem() {
        saveKit("i3spawnkit");
        openPanel();
        // The team is created before the spawn action names it.
        send("newteam", "I3Red");
        send("spawn", "3", "i3spawnkit", "I3Red", "me");
        until(() -> bots("I3Red").size() == 3);
        // Each bot is checked in turn until its slot 0 holds the kit's diamond sword.
        for (BotPlayer b : bots("I3Red")) until(() -> Game.onServer(() -> b.getInventory().getItem(0).is(Items.DIAMOND_SWORD)));
        ui("click 175 20"); // Bots
        ui("type I3Red");
        // The header's count confirms the filter kept exactly the three I3Red bots.
        until(() -> shown().contains("3 bots sort"));
        ui("click 60 77"); // the first of them
        String shown = shown();
        // The details header shows a bot's name followed by its team, along with full health 20/20
        // and the kit's sword.
        boolean header = bots("I3Red").stream().anyMatch(b -> shown.contains(b.getGameProfile().name() + " I3Red"));
        assertTrue(header && shown.contains("20/20") && shown.contains("Diamond Sword"), shown);
    }

    @Test
    void spawnTabMapShowsTheGroundAndAClickPicksTheSpot() {
        openPanel();
        ui("click 238 20"); // Spawn
        ServerPlayer p = Game.player();
        // The colour the map uses for the block column under the tester serves as the grass colour
        // to count.
        int grass = Game.onClient(() -> ((ControlPanelScreen) Game.client.gui.screen()).terrain((int) p.getX(), (int) p.getZ()));
        int[] low = new int[1];
        until(() -> {
            low[0] = 0;
            Game.onClient(() -> {
                Game.client.gui.screen().extractRenderState(new GuiGraphicsExtractor(Screen.WIDTH, Screen.HEIGHT) {
                    @Override public void fill(int x0, int y0, int x1, int y1, int argb) {
                        // Only grass fills below y 250 are counted, so matching fills elsewhere on
                        // the panel do not finish the wait early.
                        if (argb == grass && y0 > 250) low[0]++; // panel coordinates: the map's bottom third
                    }
                }, -1, -1, 1f);
                return null;
            });
            return low[0] > 1000; // the map fills eight rows a frame
        });
        // A non-zero grass colour rules out counting blank fills.
        assertTrue(grass != 0);
        ui("click 500 120");
        // The panel shows the picked spot as "Spot x, z" in whole blocks.
        Matcher m = Pattern.compile("Spot (-?\\d+), (-?\\d+)").matcher(shown());
        assertTrue(m.find(), shown());
        // 64 blocks over the map's 290 pixels; the click is 57 right of and 81 above its centre.
        assertEquals(p.getX() + 57 * 64 / 290.0, Integer.parseInt(m.group(1)), 1.5);
        // 57 × 64 / 290 ≈ 12.6 blocks toward +x and 81 × 64 / 290 ≈ 17.9 blocks toward -z. The 1.5
        // tolerance covers the spot being rounded to a block.
        assertEquals(p.getZ() - 81 * 64 / 290.0, Integer.parseInt(m.group(2)), 1.5);
    }

    @Test
    void snapshotCarriesEachBotsState() {
        BotPlayer b = spawnOne("I3Fill", 3, 0);
        Game.onServer(() -> {
            b.setHealth(12);
            // Slot 39 is the head slot, so the helmet counts as worn.
            b.getInventory().setItem(39, new ItemStack(Items.IRON_HELMET));
            BotManager.follow(b, "Tester");
            return null;
        });
        // The test waits until the snapshot reports the helmet's 2 armour points before reading
        // the other fields.
        until(() -> snapshotBot(b).armor() == 2);
        var s = snapshotBot(b);
        assertEquals("I3Fill", s.team());
        assertEquals(12f, s.health());
        assertEquals(20f, s.maxHealth());
        assertEquals("minecraft:iron_helmet", s.gear().get(0));
        assertEquals("minecraft:overworld", s.dim());
        // The followed player is reported by name.
        assertEquals("Tester", s.following());
        assertEquals(b.getX(), s.x(), 1e-6);
        Game.onServer(() -> {
            // Following null stops it, so later tests meet an idle bot.
            BotManager.follow(b, null);
            return null;
        });
    }

    @Test
    void kitSavedByCommandShowsOnKitsAndCanBeGiven() {
        saveKit("i3showkit");
        BotPlayer b = spawnOne("I3Kit", -3, 0);
        openPanel();
        ui("click 283 20"); // Kits
        ui("type i3showkit");
        ui("click 60 81"); // the first (only) kit in the list
        // "1 slot used" matches saveKit leaving only the sword in the inventory.
        until(() -> shown().contains("1 slot used"));
        Game.ticks(15); // past the panel's next refresh, which must still carry the kit
        ui("click 250 149"); // the pointer on hotbar slot 0
        // The hovered slot's details list both enchantments with their levels.
        assertTrue(shown().contains("Sharpness V, Unbreaking III"), shown());
        Game.input("/tellarix givekit i3showkit " + b.getGameProfile().name());
        // The given sword must carry both enchantments.
        until(() -> Game.onServer(() -> b.getInventory().getItem(0).getEnchantments().keySet().size() == 2));
    }

    @Test
    void botFollowsAndStopsFollowing() {
        BotPlayer b = spawnOne("I3Follow", 8, 8);
        String name = b.getGameProfile().name();
        Game.input("/tellarix follow " + name + " Tester");
        // The bot must close to within 4 blocks of the tester.
        until(() -> Game.onServer(() -> b.position().distanceTo(Game.player().position()) < 4));
        Game.input("/tellarix follow " + name + " stop");
        Game.ticks(2);
        ServerPlayer p = Game.player();
        // Once following stops, the tester moves 10 blocks away; a bot still following would walk
        // after them.
        Game.input("/tp Tester " + (p.getX() + 10) + " " + p.getY() + " " + p.getZ());
        double x = b.getX();
        Game.ticks(20);
        assertEquals(x, b.getX(), 0.3, "a stopped bot stays");
        // A bot that follows no one reports an empty string.
        assertEquals("", BotManager.following(name));
    }

    @Test
    void attackMeMakesTheBotWalkUpAndHit() {
        BotPlayer b = spawnOne("I3Attack", 6, -6);
        String name = b.getGameProfile().name();
        float before = Game.player().getHealth();
        Game.input("/tellarix attack Tester " + name);
        try {
            until(() -> Game.player().getHealth() < before);
        } finally {
            Game.input("/tellarix attack stop " + name);
            Game.onServer(() -> {
                Game.player().setHealth(Game.player().getMaxHealth());
                return null;
            });
        }
    }

    @Test
    void despawnRemovesTheBot() {
        BotPlayer b = spawnOne("I3Kill", -6, 6);
        String name = b.getGameProfile().name();
        Game.input("/tellarix kill " + name);
        // A killed bot can no longer be found by name.
        until(() -> Game.onServer(() -> BotManager.bot(Game.server, name) == null));
    }

    @Test
    void theBotsTabAndTheRemoveFlowTakeTheBotWhoseWholeNameIsTyped() {
        // I3Pick12 contains I3Pick1, so only an exact match picks the right one.
        Game.spawnBot("I3Pick12", -12, 12);
        Game.spawnBot("I3Pick1", -12, 14);
        try {
            openPanel();
            // The home page's bot count covers every bot on the server, not just this test's.
            int n = Game.onServer(() -> BotManager.bots(Game.server).size());
            ui("click 133 20"); // Home
            until(() -> shown().contains(n + " bots"));
            ui("click 175 20"); // Bots, where I3Pick12 is nearer and listed first
            ui("type I3Pick1");
            // Bots from Game.spawnBot have no team, so the row reads "no team".
            assertTrue(shown().contains("I3Pick1 no team"), shown());
            ui("click 133 20");
            ui("click 530 150"); // Remove bots
            ui("type One");
            // Key 257 is Enter; each Enter confirms one step of the remove flow.
            ui("key 257");
            ui("type I3Pick1"); // I3Pick12 is listed first and contains it
            ui("key 257");
            ui("type Yes");
            ui("key 257");
            until(() -> Game.onServer(() -> BotManager.bot(Game.server, "I3Pick1") == null));
            // Only the bot whose whole name was typed is gone; I3Pick12 survives.
            assertTrue(Game.onServer(() -> BotManager.bot(Game.server, "I3Pick12") != null));
        } finally {
            // These bots are on no team, so cleanUp would miss them; they are killed here.
            Game.input("/tellarix kill I3Pick12");
            Game.input("/tellarix kill I3Pick1");
        }
    }

    @Test
    void teamGetsAKitIsTeleportedAndIsDeleted() {
        saveKit("i3teamkit");
        send("spawn", "2", "-", "I3Team", "me");
        until(() -> bots("I3Team").size() == 2);
        Game.input("/tellarix team I3Team kit i3teamkit");
        Game.input("/tellarix team I3Team tp 100 64 100");
        Game.ticks(2);
        for (BotPlayer b : bots("I3Team")) {
            // The team kit put the sword in slot 0, and the teleport set x to exactly 100.
            assertTrue(b.getInventory().getItem(0).is(Items.DIAMOND_SWORD));
            assertEquals(100, b.getX(), 1e-6);
        }
        Game.input("/tellarix team delete I3Team confirm");
        Game.ticks(2);
        // After the confirmed delete, the team can no longer be found.
        assertNull(Teams.find("I3Team"));
    }

    @Test
    void advancedTabSuggestsFromTheServerTreeAndRunsTheBuiltLine() {
        CommandTree.Step roots = Game.onClient(() -> CommandTree.inspect(""));
        // The root literals come from the command tree the server sent.
        assertTrue(roots.literals().containsAll(List.of("controlpanel", "givekit", "attack", "team")), roots.literals().toString());
        List<String> next = new ArrayList<>();
        Game.onClient(() -> {
            // Suggestions arrive through a callback, so the test waits below until "stop" appears.
            CommandTree.suggest("attack", next::addAll);
            return null;
        });
        until(() -> next.contains("stop"));
        saveKit("i3advkit");
        openPanel();
        ui("click 420 20"); // Advanced
        ui("type settings"); // team, listed first, names settings in its description
        ui("key 257");
        // Enter on the team entry builds the line /tellarix settings.
        assertTrue(shown().contains("/tellarix settings"), shown());
        // Two Escapes leave the built line and return to the command list.
        ui("key 256");
        ui("key 256");
        ui("type givekitall");
        ui("key 257"); // Enter picks the first match
        ui("type i3advkit");
        ui("key 257");
        until(() -> shown().contains("Ready: press Run."));
        ui("key 257"); // Enter on an empty value runs it
        // The run answers with the server's own confirmation.
        until(() -> shown().contains("Gave kit i3advkit to "));
    }

    @Test
    void refusedCommandShowsTheServersMessage() {
        openPanel();
        // The cmd action carries a command line without a leading slash.
        send("cmd", "tellarix givekit i3nokit Tester");
        // The server's refusal text is what the panel shows.
        until(() -> shown().contains("No kit named i3nokit."));
    }

    // ---- helpers ----

    /** Fills hotbar slot 0 with an enchanted diamond sword and saves the inventory as the kit. */
    static void saveKit(String kit) {
        Game.onServer(() -> {
            ServerPlayer p = Game.player();
            ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
            var reg = p.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            sword.enchant(reg.get(Identifier.parse("sharpness")).orElseThrow(), 5);
            sword.enchant(reg.get(Identifier.parse("unbreaking")).orElseThrow(), 3);
            // The inventory is cleared first, so the kit holds only the sword.
            p.getInventory().clearContent();
            p.getInventory().setItem(0, sword);
            return null;
        });
        int mark = Game.mark();
        Game.input("/tellarix createkit " + kit);
        // The test waits up to 40 ticks for the confirmation naming the kit.
        assertTrue(Game.printedSince(mark, "as kit " + kit, 40).contains("as kit " + kit));
    }

    /** One bot on its own team, spawned on the ground dx, dz from the player. */
    static BotPlayer spawnOne(String team, int dx, int dz) {
        ServerPlayer p = Game.player();
        // The cast truncates toward zero, so for x = -50.7 the spot is -50 + dx.
        send("spawn", "1", "-", team, "at", String.valueOf((int) p.getX() + dx), String.valueOf((int) p.getZ() + dz));
        until(() -> bots(team).size() == 1);
        return bots(team).get(0);
    }

    static List<BotPlayer> bots(String team) {
        // A bot's team is looked up by the name NickManager.realName gives for it.
        return Game.onServer(() -> BotManager.bots(Game.server).stream()
                .filter(b -> team.equals(Teams.teamOf(NickManager.realName(b)))).toList());
    }

    static tellarix.net.PanelSnapshot.Bot snapshotBot(BotPlayer b) {
        // A snapshot is built for the tester, and the bot's entry is found by profile name;
        // orElseThrow fails the test when the bot is missing.
        return Game.onServer(() -> tellarix.net.PanelNet.snapshot(Game.player(), 0, "", "").bots().stream()
                .filter(s -> s.name().equals(b.getGameProfile().name())).findFirst().orElseThrow());
    }

    /** One input line to the open panel, then a frame or two for it to take effect. */
    static void ui(String line) {
        Game.input(line);
        // Two ticks let the input take effect before the next read.
        Game.ticks(2);
    }

    static void send(String kind, String... args) {
        Game.onClient(() -> {
            // Payloads are sent from the client thread.
            ClientPlayNetworking.send(new PanelAction(kind, List.of(args)));
            return null;
        });
    }

    static void openPanel() {
        // Nothing happens if any screen is already open, whatever screen it is.
        if (Game.onClient(() -> Game.client.gui.screen()) != null) return;
        int mark = Game.mark();
        Game.input("/tellarix controlpanel");
        // The open is confirmed by the printed screen-open line, within 40 ticks.
        assertTrue(Game.printedSince(mark, "open ControlPanelScreen", 40).contains("open ControlPanelScreen"));
    }

    static void until(BooleanSupplier done) {
        // Panel waits allow 200 ticks.
        Game.until(200, done);
    }

    /** The open screen's text as drawn, one line per y, texts on a line left to right. */
    static String shown() {
        // The maps are sorted by y and then by x, giving top-to-bottom lines read left to right; a
        // second text at the same x and y replaces the first.
        Map<Integer, Map<Integer, String>> lines = new TreeMap<>();
        Game.onClient(() -> {
            Game.client.gui.screen().extractRenderState(new GuiGraphicsExtractor(Screen.WIDTH, Screen.HEIGHT) {
                @Override public void text(Font font, String s, int x, int y, int argb, boolean shadow) {
                    lines.computeIfAbsent(y, k -> new TreeMap<>()).put(x, s);
                }
            }, (int) Game.client.mouseX, (int) Game.client.mouseY, 1f);
            return null;
        });
        List<String> out = new ArrayList<>();
        lines.values().forEach(l -> out.add(String.join(" ", l.values())));
        return String.join("\n", out);
    }
}
