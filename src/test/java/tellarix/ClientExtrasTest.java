/*
 * Runs four client-side features against the one shared game: the update notice, the spectator
 * overlay, /kitsave and the language helpers. Each test reads what the game printed since a
 * Game.mark(), a screenshot, the kit list or the helpers' return values. Because all tests share
 * that game, the bots and kits made here are killed or deleted before a test returns.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tellarix.bot.Kits;
import tellarix.i18n.VexLang;
import tellarix.i18n.VexText;

/** Issue 6: the update notice, the BOT POV overlay, kitsave and the mod's language. */
class ClientExtrasTest {
    @Test
    void updateNoticeTellsOnlyAnOperatorAndOnce() throws Exception {
        // The file records an older version, so the next operator join counts as an update from
        // 0.9 to the running version.
        Path file = Path.of("config", "tellarix_version.json");
        Files.writeString(file, "{\"version\":\"0.9\"}");
        // A bot is no operator: it is not told and the old version stays recorded.
        spawnBot("I6Notice");
        assertTrue(Files.readString(file).contains("0.9"));
        Game.input("/tellarix kill I6Notice");
        int mark = Game.mark();
        // Two operators join in turn, and the notice must be printed for the pair exactly once.
        ClientPacketListener.join(Game.server, new Minecraft(Game.server), "I6OpOne");
        ClientPacketListener.join(Game.server, new Minecraft(Game.server), "I6OpTwo");
        String told = "[CHAT] [TellaRix] Updated from 0.9 to 1.0.0.";
        Game.printedSince(mark, told, 40);
        // Five more ticks give any second notice time to print before the output is counted.
        Game.ticks(5);
        String out = Game.printedSince(mark, "", 0);
        // The text is present, and its first and last index match, so it appears exactly once.
        assertTrue(out.contains(told) && out.indexOf(told) == out.lastIndexOf(told), out);
        assertTrue(Files.readString(file).contains("1.0.0"));
    }

    @Test
    void spectatingABotShowsBotPovWithItsName(@TempDir Path dir) throws Exception {
        spawnBot("I6PovWatched");
        // Key 256 is Escape; it closes any open screen so the spectate command reaches the game
        // view.
        if (Game.client.gui.screen() != null) Game.input("key 256");
        Game.input("/spectate I6PovWatched");
        // Ten ticks let the camera switch to the bot and the overlay draw before the shot.
        Game.ticks(10);
        Game.input("shot " + dir.resolve("pov.png"));
        // Ending spectation before the kill returns the view to the tester.
        Game.input("/spectate");
        Game.input("/tellarix kill I6PovWatched");
        BufferedImage hud = ImageIO.read(dir.resolve("pov.png").toFile());
        // "BOT POV" in red at the top left, on a box as wide as the longer of it and the name.
        boolean red = false;
        for (int x = 8; x < 50; x++) for (int y = 7; y < 16; y++) red |= hud.getRGB(x, y) == 0xFFE5484D;
        assertTrue(red, "BOT POV text");
        // The pixel at 200,200 stands for the background colour outside the box.
        int background = hud.getRGB(200, 200);
        // For "I6PovWatched" (12 characters): 4 + 6 × 12 + 8 = 84. The pixel at x 82 must be box
        // and the one at 86 background.
        int boxEnd = 4 + 6 * "I6PovWatched".length() + 8;
        assertTrue(hud.getRGB(boxEnd - 2, 25) != background && hud.getRGB(boxEnd + 2, 25) == background);
    }

    @Test
    void kitsaveSavesTheInventoryAsAKit() {
        int mark = Game.mark();
        Game.input("/kitsave i6kit");
        assertTrue(Game.printedSince(mark, "Saved your inventory as kit i6kit.", 40)
                .contains("Saved your inventory as kit i6kit."));
        assertTrue(Kits.names().contains("i6kit"));
        // The kit is deleted so later tests do not find it.
        Game.input("/tellarix deletekit i6kit");
    }

    @Test
    void textsAreBuiltInTheClientsLanguageFallingBackToEnglish() {
        assertEquals("en", VexLang.fromClient(Game.client.getLanguageManager().getSelected()));
        assertEquals("pt", VexLang.fromClient("pt_BR"));
        // A blank client code falls back to English.
        assertEquals("en", VexLang.fromClient(" "));
        // A text with no German entry comes back in English.
        assertEquals("I understand", VexLang.callIn("de", () -> VexText.literal("I understand")).getString());
    }

    /** Spawns the bot three blocks east of the player. */
    private static void spawnBot(String name) {
        Vec3 at = Game.onServer(() -> Game.player().position());
        Game.spawnBot(name, at.x + 3, at.z);
    }
}
