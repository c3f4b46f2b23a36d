/*
 * Checks the rules the bot code rests on: expiry and versioning of the two lookup caches, the
 * throttled cache save, ping-delayed knockback and blast pushes, which disconnects a bot ignores,
 * shield timing against an axe, the named totem swap, and which explosions leave the ground alone.
 * Each test spawns its own bots at separate z positions along x = 140. Server-side work goes
 * through the BotsTest helpers: run executes code on the server, on does so and returns a value.
 */
package tellarix.fakeplayer.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.fakeplayer.bot.BotsTest.on;
import static tellarix.fakeplayer.bot.BotsTest.online;
import static tellarix.fakeplayer.bot.BotsTest.run;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import tellarix.Game;
import tellarix.nullsys.TotemOfNull;

/** The rules the bot jobs rest on. */
class BotRulesTest {
    @Test
    void lookupCachesDropEntriesThirtyDaysOld() throws Exception {
        // Both files store epoch days; an entry 29 days old must survive and one 30 days old must
        // be dropped.
        long today = LocalDate.now().toEpochDay();
        UUID id = UUID.randomUUID();
        Files.writeString(Path.of("config", "tellarix_noaccount.json"),
                "{\"_v\":2,\"i5fresh\":" + (today - 29) + ",\"i5stale\":" + (today - 30) + "}");
        // Entries in the name file are pairs of id and day.
        Files.writeString(Path.of("config", "tellarix_nameids.json"),
                "{\"i5known\":[\"" + id + "\"," + (today - 29) + "],\"i5gone\":[\"" + UUID.randomUUID() + "\"," + (today - 30) + "]}");
        // Clearing the private flag makes the next lookup read the files again.
        Field loaded = BotPlayer.class.getDeclaredField("noAccountLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        assertTrue(BotPlayer.knownNoAccount("i5fresh"));
        assertFalse(BotPlayer.knownNoAccount("i5stale"));
        assertEquals(id, BotPlayer.knownId("i5known"));
        assertNull(BotPlayer.knownId("i5gone"));

        // A file without the version marker is an older format and is thrown away.
        Files.writeString(Path.of("config", "tellarix_noaccount.json"), "{\"i5old\":" + today + "}");
        loaded.set(null, false);
        assertFalse(BotPlayer.knownNoAccount("i5old"));
    }

    @Test
    void aLookupRememberedInsideTheSaveThrottleIsWrittenWhenItEnds() throws Exception {
        // Two names remembered back to back; the second falls inside the save throttle and must
        // still reach the file.
        BotPlayer.rememberNoAccount("i5first");
        BotPlayer.rememberNoAccount("i5second");
        Path saved = Path.of("config", "tellarix_noaccount.json");
        // Waits up to 140 ticks for the deferred write to appear.
        for (int i = 0; i < 140 && !Files.readString(saved).contains("\"i5second\""); i++) Game.ticks(1);
        assertTrue(Files.readString(saved).contains("\"i5second\""));
    }

    @Test
    void knockbackAndExplosionPushesWaitForThePing() {
        BotPlayer bot = Game.spawnBot("I5Lag", 140, 0);
        Game.ticks(10);
        run(() -> bot.ping = 100);
        assertEquals(4, bot.delayTicks(2), "100 ms in steps of 25");
        run(() -> bot.ping = 60);
        int d = bot.delayTicks(2);
        assertTrue(d == 2 || d == 3, "60 ms: 2 ticks, sometimes 3");
        run(() -> bot.ping = 0);
        assertEquals(0, bot.delayTicks(2));

        run(() -> bot.ping = 100);
        int[] queuedAt = new int[1];
        // At 100 ms ping both the knockback and the blast leave the motion at zero for now; they
        // are queued, not applied.
        assertEquals(Vec3.ZERO, on(() -> {
            bot.setDeltaMovement(Vec3.ZERO);
            queuedAt[0] = Game.server.getTickCount();
            bot.knockback(0.4, -1, 0);
            // A blast two blocks north, set off by the bot itself so the ground stays.
            bot.level().explode(null, bot.damageSources().explosion(null, bot), 140, 64, -2, 2, false);
            return bot.getDeltaMovement();
        }));
        while (Game.server.getTickCount() < queuedAt[0] + 3) Game.ticks(1);
        assertTrue(on(() -> Math.abs(bot.getX() - 140) < 1e-6 && Math.abs(bot.getZ()) < 1e-6), "nothing yet");
        Game.ticks(4);
        // Four ticks later both pushes have landed: the knockback moved x up and the blast to the
        // north moved z up.
        assertTrue(on(() -> bot.getX() > 140.3 && bot.getZ() > 0.3), "both arrived");
    }

    @Test
    void onlyTrustedCallersKickABot() {
        BotPlayer bot = Game.spawnBot("I5Stays", 140, 20);
        Game.ticks(5);
        int mark = Game.mark();
        Component reason = Component.literal("go away");
        run(() -> {
            // Through a method reference the disconnect's caller is java.util.Optional, outside
            // the trusted packages.
            Optional.of(reason).ifPresent(bot.connection::disconnect); // a caller outside the trusted packages
            Optional.of(reason).ifPresent(bot.connection::disconnect);
            bot.botJoining = true;
            bot.connection.disconnect(reason); // a trusted caller, but during the join
            bot.botJoining = false;
        });
        Game.ticks(3);
        assertTrue(online(bot));
        String out = Game.printedSince(mark, "join-time", 0);
        // Split with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of occurrences; two calls give exactly one log line.
        assertEquals(1, out.split("Ignored a disconnect for bot 'I5Stays' from java.util.Optional", -1).length - 1, out);
        assertTrue(out.contains("Ignored a join-time disconnect for bot 'I5Stays'"), out);
    }

    @Test
    void aShieldBlocksOnceUpForItsDelayAndAnAxeDisablesIt() {
        BotPlayer bot = Game.spawnBot("I5Shield", 140, 40);
        BotPlayer axe = Game.spawnBot("I5Axe", 140, 42);
        Game.ticks(10);
        run(() -> {
            // A yaw of 0 faces +z, where the axe bot stands two blocks away.
            bot.setYRot(0); // faces +z, toward the axe
            bot.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
            bot.startUsingItem(InteractionHand.OFF_HAND);
            axe.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        });
        // Just raised, the shield does not block yet; after five ticks it does.
        assertNull(on(bot::getItemBlockingWith), "not up long enough");
        Game.ticks(5);
        assertTrue(on(() -> bot.getItemBlockingWith() != null));
        assertTrue(on(() -> {
            bot.stopUsingItem();
            bot.startUsingItem(InteractionHand.OFF_HAND);
            return bot.getItemBlockingWith() != null;
        }), "lowered and raised in one tick, it keeps its raise time");
        float health = on(bot::getHealth);
        // The axe hit is fully blocked, and on the next tick the shield is lowered and put on
        // cooldown.
        BotsTest.hit(bot, axe, 6);
        assertEquals(health, on(bot::getHealth), "blocked");
        Game.ticks(1);
        assertFalse(on(bot::isUsingItem), "the axe disabled the shield");
        assertTrue(on(() -> bot.getCooldowns().isOnCooldown(bot.getItemInHand(InteractionHand.OFF_HAND))));
    }

    @Test
    void totemOfNullSwapsOnlyANamedTotemWhenNoHandHoldsOne() {
        BotPlayer bot = Game.spawnBot("I5Totem", 140, 60);
        Game.ticks(5);
        run(() -> {
            ItemStack plain = new ItemStack(Items.TOTEM_OF_UNDYING);
            // An unnamed totem in the inventory gives no swap.
            bot.getInventory().setItem(10, plain);
            assertFalse(TotemOfNull.beforeTotemCheck(bot), "an unnamed totem stays put");
            // A named stack of two in slot 11 replaces the shield in the off hand.
            ItemStack named = new ItemStack(Items.TOTEM_OF_UNDYING, 2);
            named.set(DataComponents.CUSTOM_NAME, Component.literal(TotemOfNull.NAME));
            bot.getInventory().setItem(11, named);
            ItemStack shield = new ItemStack(Items.SHIELD);
            bot.setItemInHand(InteractionHand.OFF_HAND, shield);
            assertTrue(TotemOfNull.beforeTotemCheck(bot));
            assertSame(named, bot.getItemInHand(InteractionHand.OFF_HAND));
            named.shrink(1); // the pop
            // After the pop uses one totem, the shield comes back to the off hand and the same
            // stack, now one item, returns to slot 11.
            TotemOfNull.onPopped(bot);
            assertSame(shield, bot.getItemInHand(InteractionHand.OFF_HAND));
            assertSame(named, bot.getInventory().items.get(11), "the rest of the stack goes back to its slot");
            // With a totem already in the main hand no swap is made.
            bot.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TOTEM_OF_UNDYING));
            assertFalse(TotemOfNull.beforeTotemCheck(bot), "a totem in hand pops itself");
        });
    }

    @Test
    void aBotsExplosionLeavesTheGroundAndLightsNoFireAnotherBreaksIt() {
        BotPlayer bot = Game.spawnBot("I5Boom", 140, 80);
        Game.ticks(5);
        ServerLevel level = on(bot::level);
        BlockPos here = new BlockPos(150, 63, 80), there = new BlockPos(160, 63, 80);
        run(() -> {
            // The first blast has the bot as its source and the second a damage source caused by
            // the bot; both ask for fire, yet the grass under them stays and no fire appears.
            level.explode(bot, null, 150.5, 64, 80.5, 3, true);
            level.explode(null, level.damageSources().explosion(null, bot), 150.5, 64, 84.5, 3, true);
            // A blast with no source breaks the grass and the block below it.
            level.explode(null, null, 160.5, 64, 80.5, 3, false);
        });
        assertTrue(on(() -> level.getBlockState(here).is(Blocks.GRASS_BLOCK) && level.getBlockState(here.offset(0, 0, 4)).is(Blocks.GRASS_BLOCK)));
        for (int x = 146; x <= 154; x++)
            for (int z = 76; z <= 88; z++) {
                BlockPos p = new BlockPos(x, 64, z);
                assertFalse(on(() -> level.getBlockState(p).is(Blocks.FIRE)), "fire at " + p);
            }
        assertTrue(on(() -> level.getBlockState(there).isAir() && level.getBlockState(there.below()).isAir()));
    }
}
