/*
 * Checks the rules under the control panel. A snapshot and an action cross their codecs through
 * one buffer. The me, at and look spawn placements land where expected. Bad spawn arguments are
 * refused on the panel, and the panel command warns a client without the channel. Kits keep their
 * enchantment levels after a reload from the kits file. The tests borrow PanelTest's helpers and
 * run its cleanUp after each test, which removes teams named I3…, their bots and kits named i3….
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.PanelTest.bots;
import static tellarix.PanelTest.send;
import static tellarix.PanelTest.shown;
import static tellarix.PanelTest.until;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tellarix.bot.Kits;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.net.PanelAction;
import tellarix.net.PanelSnapshot;

/** The rules the panel's jobs rest on: the payload codecs, the spawn arguments, kits on disk. */
class PanelRulesTest {
    @AfterEach
    void closePanel() {
        // cleanUp is an instance method, so a fresh PanelTest is made just to call it.
        new PanelTest().cleanUp();
    }

    @Test
    void payloadsCrossTheirCodecsWhole() {
        // Every field carries a distinct, non-default value, including empty gear strings and an
        // empty kit slot, so a field lost or swapped by the codec breaks equality.
        PanelSnapshot s = new PanelSnapshot(3, "note", List.of(new PanelSnapshot.Bot("B", "T", 12.5f, 20f, 4f, 7, 18,
                1.5, 64, -2.25, "minecraft:overworld", "Tester", "Alex", List.of("minecraft:iron_helmet", "", "", "", "", ""))),
                List.of("k1", "k2"), List.of("T"), List.of(new PanelSnapshot.Team("T", 1, List.of("Alex"))), List.of("skin"),
                new PanelSnapshot.KitView("k1", List.of(new PanelSnapshot.Slot("minecraft:diamond_sword", 1, "Sharpness V"),
                        new PanelSnapshot.Slot("", 0, ""))), 10.5, 64, -3.5);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        PanelSnapshot.CODEC.encode(buf, s);
        assertEquals(s, PanelSnapshot.CODEC.decode(buf));
        PanelAction a = new PanelAction("spawn", List.of("10", "randomgear", "Red", "at", "12", "-40"));
        // The same buffer is reused once the snapshot is read back.
        PanelAction.CODEC.encode(buf, a);
        assertEquals(a, PanelAction.CODEC.decode(buf));
        // No bytes left means each decode read exactly what its encode wrote.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void spawnPlacesBotsAroundMeWhereILookOrAtAMapSpot() {
        ServerPlayer p = Game.player();
        // The start position is kept so the finally block can return the tester there.
        String back = "/tp Tester " + p.getX() + " " + p.getY() + " " + p.getZ();
        Game.input("/tp Tester -50.5 64 50.5"); // away from other players, who would block the look
        try {
            spawnAroundMeWhereILookOrAt(p);
        } finally {
            Game.input(back);
        }
    }

    private static void spawnAroundMeWhereILookOrAt(ServerPlayer p) {
        // "me" with count 2 and randomgear puts two armoured bots around the tester.
        send("spawn", "2", "randomgear", "I3Ring", "me");
        until(() -> bots("I3Ring").size() == 2);
        for (BotPlayer b : bots("I3Ring")) {
            // The horizontal distance only is checked: 2 blocks, give or take 0.3.
            assertEquals(2, Math.hypot(b.getX() - p.getX(), b.getZ() - p.getZ()), 0.3, "on a ring two blocks out");
            assertFalse(b.getItemBySlot(EquipmentSlot.HEAD).isEmpty(), "random armour");
        }
        send("spawn", "1", "-", "I3At", "at", "40", "-30");
        until(() -> bots("I3At").size() == 1);
        BotPlayer at = bots("I3At").get(0);
        // Spot 40, -30 becomes the block centre 40.5, -29.5, at y 64.
        assertEquals(List.of(40.5, 64.0, -29.5), List.of(at.getX(), at.getY(), at.getZ()));
        Game.onServer(() -> {
            p.setXRot(90); // straight down, onto the block under the player
            return null;
        });
        send("spawn", "1", "-", "I3Look", "look");
        until(() -> bots("I3Look").size() == 1);
        Game.onServer(() -> {
            // Pitch is restored before the asserts, so a failure does not leave the tester looking
            // down.
            p.setXRot(0);
            return null;
        });
        BotPlayer look = bots("I3Look").get(0);
        // Looking straight down picks the block under the tester, so the bot stands at that
        // block's centre, floor(x) + 0.5.
        assertEquals(Math.floor(p.getX()) + 0.5, look.getX(), 1e-6);
        assertEquals(Math.floor(p.getZ()) + 0.5, look.getZ(), 1e-6);
    }

    @Test
    void spawnRefusesABadCountOrAnUnknownKit() {
        // Refusals are shown on the panel, so it must be open to read them.
        PanelTest.openPanel();
        send("spawn", "many", "-", "-", "me");
        until(() -> shown().contains("Not a number: many"));
        send("spawn", "1", "i3nosuchkit", "-", "me");
        until(() -> shown().contains("No kit i3nosuchkit."));
    }

    @Test
    void controlpanelTellsAPlayerWithoutTheClientModToInstallIt() {
        // The channel is the one PanelSnapshot payloads travel on.
        Game.assertToldToInstallTheClientMod(PanelSnapshot.TYPE.id(), "/tellarix controlpanel");
    }

    @Test
    void kitsKeepCountsAndEnchantmentsOnDisk() throws Exception {
        PanelTest.saveKit("i3diskkit");
        // The file stores the sharpness level as the number 5.
        assertTrue(Files.readString(Path.of("config", "tellarix_kits.json")).contains("\"minecraft:sharpness\":5"));
        ItemStack given = Game.onServer(() -> {
            Kits.load(); // as at a start: the kits come back from the file
            Kits.give("i3diskkit", Game.player());
            // Slot 0 is where saveKit put the enchanted sword.
            return Game.player().getInventory().getItem(0);
        });
        var e = given.getEnchantments();
        // Both enchantments return with the levels saveKit gave them: sharpness 5 and unbreaking
        // 3.
        assertEquals(List.of("minecraft:sharpness 5", "minecraft:unbreaking 3"),
                e.keySet().stream().map(h -> h.getRegisteredName() + " " + e.getLevel(h)).toList());
    }
}
