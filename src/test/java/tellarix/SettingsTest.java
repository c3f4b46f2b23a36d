/*
 * Drives the settings panel end to end through the shared Game harness: commands and simulated
 * clicks, keys and scrolls open and change it, and assertions read back what the screen draws,
 * what the JSON file under config holds and how bots behave. The helpers at the bottom wrap the
 * common steps: open waits for the screen to be announced, flip sends a SettingsClick and waits
 * for the new value and the refreshed panel, spawn and remove manage bots, and shown rebuilds text
 * lines from a render pass. Tests share BotSettings, Teams, the saved file and the open screen, so
 * several restore them in finally blocks, and the screen is closed after each test.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tellarix.bot.BotManager;
import tellarix.bot.Teams;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.net.PanelAction;
import tellarix.net.SettingsClick;
import tellarix.net.SettingsSnapshot;
import tellarix.stats.Stats;

/** The settings panel, driven as the start drives it (commands, clicks, keys), and the settings' effects. */
class SettingsTest {
    /**
     * Relative to the working directory, so the restart test finds the child's copy by resolving
     * this path under its own folder.
     */
    private static final Path FILE = Path.of("config", "tellarix_settings.json");
    /** Screen y of the middle of the first row; rows are 22 apart. The panel's corner is at 118, 63. */
    private static final int ROW0 = 125;

    /**
     * Closing here means the next test's open starts with no screen in the way.
     */
    @AfterEach
    void closeScreenAfter() {
        closeScreen();
    }

    private static void closeScreen() {
        // Key 256 is the GLFW code for escape; it is sent only when a screen is open.
        if (Game.onClient(() -> Game.client.gui.screen()) != null) Game.input("key 256");
    }

    @Test
    void settingsCommandOpensTheGlobalPanel() {
        // The panel must show its title and one "key ON" or "key OFF" row per setting, matching
        // the current global value.
        open("/tellarix settings");
        List<String> shown = shown();
        assertTrue(shown.contains("TellaRix Settings x"), shown.toString());
        for (String key : BotSettings.KEYS) {
            assertTrue(shown.contains(key + " " + (BotSettings.get(key) ? "ON" : "OFF")), shown.toString());
        }
    }

    @Test
    void playerWhoseClientLacksTheModIsToldSo() {
        // The harness gets the snapshot payload's id and the command that would send it.
        Game.assertToldToInstallTheClientMod(SettingsSnapshot.TYPE.id(), "/tellarix settings");
    }

    @Test
    void clickFlipsTheRowOnScreenAndInTheSavedFile() throws Exception {
        open("/tellarix settings");
        // ROW0 + 44 is the third row, two steps of 22 down, which holds botleaveondeath in the
        // global panel.
        Game.input("click 300 " + (ROW0 + 44));
        // The new value comes back through the network and a redraw, so the check polls rather
        // than reading once.
        until(() -> shown().contains("botleaveondeath ON"));
        // The file is rewritten on each flip; the second click puts both the screen and the file
        // back to OFF.
        assertTrue(saved().get("botleaveondeath").getAsBoolean());
        Game.input("click 300 " + (ROW0 + 44));
        until(() -> shown().contains("botleaveondeath OFF"));
        assertFalse(saved().get("botleaveondeath").getAsBoolean());
    }

    @Test
    void savedSettingsAreLoadedAtARestart() throws Exception {
        // A second start, as start.sh runs it, in its own folder with a saved file.
        Path dir = Path.of("restart");
        // The child gets its own config folder with botleaveondeath true, a value the running game
        // does not hold.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve(FILE), "{\"botleaveondeath\":true}");
        List<String> cmd = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow()));
        // Any -javaagent arguments this JVM was started with are copied onto the child's command
        // line.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent")).forEach(cmd::add);
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "Steve"));
        // Setting the working directory to the restart folder makes the child's relative config
        // path land there; its output goes to out.txt for the failure message.
        Process start = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
        try (var in = start.getOutputStream()) {
            // The click flips the loaded value, so the file says false only if the start read it.
            in.write(("/tellarix settings\ntick 10\nclick 300 " + (ROW0 + 44) + "\ntick 10\nquit\n").getBytes());
        }
        // If the child has not exited within 90 seconds the test fails here.
        assertTrue(start.waitFor(90, TimeUnit.SECONDS));
        assertFalse(JsonParser.parseString(Files.readString(dir.resolve(FILE))).getAsJsonObject().get("botleaveondeath").getAsBoolean(),
                Files.readString(dir.resolve("out.txt")));
    }

    @Test
    void teamOverrideAppliesToItsBotsOnlyAndShiftClickPutsItBack() throws Exception {
        // The team is created by the same panel action a player sends; the server handles it
        // later, hence the wait.
        Game.onClient(() -> { ClientPlayNetworking.send(new PanelAction("newteam", List.of("I4Red"))); return null; });
        until(() -> Teams.find("I4Red") != null);
        // Only the bot's name is put on the team; EffectiveSettings resolves by name, so no bot
        // needs to be spawned.
        Teams.set("I4RedBot", "I4Red");
        open("/tellarix team I4Red");
        // A team panel lists only botleaveondeath, and "global OFF" marks a row with no team value
        // of its own.
        assertEquals(List.of("TellaRix Team I4Red settings x", "Type to filter", "botleaveondeath global OFF"), shown().subList(0, 3));
        assertEquals(List.of("botleaveondeath"), rowKeys());

        Game.input("click 300 " + ROW0);
        until(() -> shown().contains("botleaveondeath team ON"));
        // The override reaches only bots on I4Red: a bot on no team and the global value both stay
        // OFF.
        assertTrue(new EffectiveSettings("I4RedBot").botLeaveOnDeath());
        assertFalse(new EffectiveSettings("I4OtherBot").botLeaveOnDeath());
        assertFalse(BotSettings.botLeaveOnDeath);
        assertTrue(saved().getAsJsonObject("teams").getAsJsonObject("I4Red").get("botleaveondeath").getAsBoolean());

        // The trailing "0 shift" is a click with shift held; it removes the team's own value, and
        // the team's entry leaves the saved file.
        Game.input("click 300 " + ROW0 + " 0 shift");
        until(() -> shown().contains("botleaveondeath global OFF"));
        assertFalse(new EffectiveSettings("I4RedBot").botLeaveOnDeath());
        assertFalse(saved().getAsJsonObject("teams").has("I4Red"));
    }

    @Test
    void typingFiltersBackspaceDeletesScrollStaysInRangeEscapeCloses() {
        open("/tellarix settings");
        // Typing in capitals still matches botlocatorbar, so the filter ignores case.
        Game.input("type LOCATOR");
        assertEquals(List.of("botlocatorbar"), rowKeys());
        Game.input("type x");
        assertTrue(shown().contains("Nothing matches."));
        // Key 259 is backspace; it removes the x and the single match comes back.
        Game.input("key 259");
        assertEquals(List.of("botlocatorbar"), rowKeys());
        // Seven more backspaces clear the seven letters of LOCATOR, so the filter is empty again.
        for (int i = 0; i < 7; i++) Game.input("key 259");
        // After a scroll of -5 every key row is still shown, so the scroll offset stays within the
        // list.
        Game.input("scroll -5");
        assertEquals(BotSettings.KEYS, rowKeys());
        Game.input("key 256");
        assertNull(Game.onClient(() -> Game.client.gui.screen()));
    }

    @Test
    void controlPanelButtonOpensTheControlPanel() {
        open("/tellarix settings");
        // The point 485, 301 is where the control panel button is drawn.
        Game.input("click 485 301");
        until(() -> screenName().equals("ControlPanelScreen"));
    }

    @Test
    void botAdvancementsGivesBotsTheContainerSync() {
        BotPlayer bot = spawn("I4Sync");
        // An array so the anonymous menu can count into it from inside a lambda.
        int[] synced = {0};
        // The bot gets an empty menu whose broadcastChanges only counts calls, run on the server
        // thread.
        Game.onServer(() -> bot.containerMenu = new AbstractContainerMenu(0) {
            @Override public int slotCount() { return 0; }
            @Override public ItemStack getSlotItem(int slot) { return ItemStack.EMPTY; }
            @Override public void broadcastChanges() { synced[0]++; }
        });
        Game.ticks(5);
        // At its starting value the setting gives the bot no container sync; flipping it turns the
        // sync on.
        assertEquals(0, synced[0]);
        flip("", "botadvancements");
        try {
            Game.ticks(5);
            assertTrue(synced[0] > 0);
        } finally {
            // Flipped back and the bot removed even if the check fails, so later tests see the old
            // setting.
            flip("", "botadvancements");
            remove(bot);
        }
    }

    @Test
    void locatorBarSettingSetsTheBotsTransmitRange() {
        BotPlayer bot = spawn("I4Locator");
        double on = range(bot);
        // At the starting value the bot transmits to a positive range; flipping the setting sets
        // it to 0 and flipping back restores the same number.
        assertTrue(on > 0);
        flip("", "botlocatorbar");
        try {
            assertEquals(0.0, range(bot));
        } finally {
            flip("", "botlocatorbar");
        }
        assertEquals(on, range(bot));
        remove(bot);
    }

    @Test
    void botOnALeaveTeamLeavesOnDeathOthersRespawnAndStatsCountOnlyWhenOn() {
        BotPlayer leaver = spawn("I4Leave"), stayer = spawn("I4Stay");
        // A non-empty team makes flip change I4Leave's own value, not the global one.
        flip("I4Leave", "botleaveondeath");
        try {
            long deaths = Stats.get("bot_deaths");
            kill(leaver);
            kill(stayer);
            until(() -> !Game.server.getPlayerList().getPlayers().contains(leaver));
            until(() -> stayer.getHealth() == stayer.getMaxHealth() && !stayer.isDeadOrDying());
            assertTrue(Game.server.getPlayerList().getPlayers().contains(stayer));
            // Two deaths, one leaver and one respawner, add 2 to the counter.
            assertEquals(deaths + 2, Stats.get("bot_deaths"));

            // With stats turned off, a third death leaves the counter at deaths + 2.
            flip("", "stats");
            kill(stayer);
            until(() -> stayer.getHealth() == stayer.getMaxHealth() && !stayer.isDeadOrDying());
            assertEquals(deaths + 2, Stats.get("bot_deaths"));
        } finally {
            if (!BotSettings.stats) flip("", "stats");
            // A click whose last flag is true clears the team's own value, as the wait for null
            // shows; the leaver has already left, so only the stayer is removed.
            Game.onClient(() -> { ClientPlayNetworking.send(new SettingsClick("I4Leave", "botleaveondeath", true)); return null; });
            until(() -> BotSettings.teamValue("I4Leave", "botleaveondeath") == null);
            remove(stayer);
        }
    }

    // Rules --------------------------------------------------------------------------------------

    @Test
    void effectiveValueIsTheTeamsOwnElseTheGlobalOne() {
        Teams.set("I4RuleBot", "I4Rules");
        try {
            // Before any override, a bot on a team and a bot on none both follow the global value.
            assertEquals(BotSettings.botLeaveOnDeath, new EffectiveSettings("I4RuleBot").botLeaveOnDeath());
            assertEquals(BotSettings.botLeaveOnDeath, new EffectiveSettings("I4NoTeamBot").botLeaveOnDeath());
            // Setting the opposite value on the team changes only the bot on that team.
            BotSettings.setTeam("I4Rules", "botleaveondeath", !BotSettings.botLeaveOnDeath);
            assertEquals(!BotSettings.botLeaveOnDeath, new EffectiveSettings("I4RuleBot").botLeaveOnDeath());
            assertEquals(BotSettings.botLeaveOnDeath, new EffectiveSettings("I4NoTeamBot").botLeaveOnDeath());
        } finally {
            // A null value removes the team's own setting, and the team is deleted so no other
            // test sees it.
            BotSettings.setTeam("I4Rules", "botleaveondeath", null);
            Teams.delete("I4Rules");
        }
    }

    @Test
    void payloadsCrossTheirCodecsWhole() {
        SettingsSnapshot snap = new SettingsSnapshot("Blue", List.of(
                new SettingsSnapshot.Row("botleaveondeath", true, true), new SettingsSnapshot.Row("stats", false, false)));
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Both payloads go through one buffer; each decode reads from where the last one stopped.
        SettingsSnapshot.CODEC.encode(buf, snap);
        assertEquals(snap, SettingsSnapshot.CODEC.decode(buf));
        SettingsClick click = new SettingsClick("Blue", "botleaveondeath", true);
        SettingsClick.CODEC.encode(buf, click);
        assertEquals(click, SettingsClick.CODEC.decode(buf));
    }

    @Test
    void missingOrBrokenFileLeavesTheSettingsAsTheyWere() throws Exception {
        // Saving first ensures the file exists and holds the current values, which are kept to
        // restore later.
        BotSettings.save();
        String saved = Files.readString(FILE);
        try {
            // Set only in memory, so a load that reads nothing would leave it false.
            BotSettings.botLocatorBar = false;
            Files.delete(FILE);
            BotSettings.load();
            assertFalse(BotSettings.botLocatorBar);
            // A truncated JSON text must not change the value either.
            Files.writeString(FILE, "{\"botlocatorbar\": tr");
            BotSettings.load();
            assertFalse(BotSettings.botLocatorBar);
        } finally {
            Files.writeString(FILE, saved);
            BotSettings.load();
        }
        // The restored file held true, so a working load turns the false back on.
        assertTrue(BotSettings.botLocatorBar);
    }

    // Helpers ------------------------------------------------------------------------------------

    private static JsonObject saved() throws Exception {
        // Read afresh on each call, so it shows what the last change wrote.
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    private static void open(String command) {
        // Any screen already open is closed first, so the announcement awaited below comes from
        // this command.
        closeScreen();
        int mark = Game.mark();
        Game.input(command);
        // The harness output since the mark must contain the open announcement; the command alone
        // does not prove the screen appeared.
        assertTrue(Game.printedSince(mark, "open SettingsScreen", 40).contains("open SettingsScreen"));
    }

    /** Sends a click as the panel does and waits for the fresh snapshot to arrive. */
    private static void flip(String team, String key) {
        // The prior global value, or the team's own value, which is null when it has none.
        boolean before = BotSettings.get(key);
        Boolean own = team.isEmpty() ? null : BotSettings.teamValue(team, key);
        // A last flag of false flips the value rather than clearing it.
        Game.onClient(() -> { ClientPlayNetworking.send(new SettingsClick(team, key, false)); return null; });
        // Objects.equals is used because a team value can be null before or after the flip.
        until(() -> team.isEmpty() ? BotSettings.get(key) != before : !Objects.equals(BotSettings.teamValue(team, key), own));
        until(() -> screenName().equals("SettingsScreen")); // the fresh snapshot opens the panel
    }

    /** Spawns one bot on its own team through the panel's spawn action. */
    private static BotPlayer spawn(String team) {
        Game.onClient(() -> { ClientPlayNetworking.send(new PanelAction("spawn", List.of("1", "-", team, "me"))); return null; });
        BotPlayer[] bot = {null};
        // Polls the live bots for the first whose name is on the given team; the one-slot array
        // lets the lambda hand the bot out.
        until(() -> (bot[0] = BotManager.bots(Game.server).stream()
                .filter(b -> team.equals(Teams.teamOf(b.getGameProfile().name()))).findFirst().orElse(null)) != null);
        return bot[0];
    }

    private static void kill(BotPlayer bot) {
        // The kill runs on the server thread and must leave the bot dead or dying at once.
        assertTrue(Game.onServer(() -> { bot.kill(bot.level()); return bot.isDeadOrDying(); }));
    }

    private static void remove(BotPlayer bot) {
        // The removal command is sent without waiting for the bot to go.
        Game.input("/tellarix kill " + bot.getGameProfile().name());
    }

    private static double range(BotPlayer bot) {
        // The base value is read, not the value after modifiers.
        return Game.onServer(() -> bot.getAttribute(Attributes.WAYPOINT_TRANSMIT_RANGE).getBaseValue());
    }

    private static void until(BooleanSupplier done) {
        Game.until(60, done);
    }

    private static String screenName() {
        Screen s = Game.onClient(() -> Game.client.gui.screen());
        // An empty name when no screen is open, so callers can call equals without a null check.
        return s == null ? "" : s.getClass().getSimpleName();
    }

    /** The open screen's text as drawn, one string per line (texts on the same y, left to right). */
    private static List<String> shown() {
        // Nested TreeMaps keep lines sorted by y and texts within a line by x; a second text at
        // the same x and y replaces the first.
        Map<Integer, Map<Integer, String>> lines = new TreeMap<>();
        Game.onClient(() -> {
            // A render pass into an extractor whose text override records each string instead of
            // drawing it.
            Game.client.gui.screen().extractRenderState(new GuiGraphicsExtractor(Screen.WIDTH, Screen.HEIGHT) {
                @Override public void text(Font font, String s, int x, int y, int argb, boolean shadow) {
                    lines.computeIfAbsent(y, k -> new TreeMap<>()).put(x, s);
                }
            }, -1, -1, 1f);
            return null;
        });
        List<String> out = new ArrayList<>();
        lines.values().forEach(l -> out.add(String.join(" ", l.values())));
        return out;
    }

    /** The setting names the list shows. */
    private static List<String> rowKeys() {
        // Lines ending in ON or OFF are setting rows, global or team, and their first word is the
        // key.
        return shown().stream().filter(l -> l.endsWith(" ON") || l.endsWith(" OFF")).map(l -> l.split(" ")[0]).toList();
    }
}
