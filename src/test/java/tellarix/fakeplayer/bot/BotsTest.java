/*
 * Tests the fake-player bots end to end on a running game, driving each through spawn, movement,
 * combat, death, stats and kicks and checking the results on the server and the client. Every
 * world read or change goes through on or run, which hand the work to Game.onServer, while
 * Game.ticks advances the game between steps. Each test spawns its bots under names no other test
 * uses. The tests that swap shared state (the server's services, BotSettings.botLeaveOnDeath) put
 * it back in a finally block.
 */
package tellarix.fakeplayer.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfileRepository;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Services;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import tellarix.BotSettings;
import tellarix.Game;
import tellarix.api.TellaRixEvents;
import tellarix.bot.BotManager;
import tellarix.fakeplayer.bot.BotPlayerActionPack.Action;
import tellarix.fakeplayer.bot.BotPlayerActionPack.ActionType;
import tellarix.fakeplayer.bot.connection.BotPlayerNetHandler;
import tellarix.nullsys.TotemOfNull;
import tellarix.platform.Internals;
import tellarix.stats.Stats;

/** The bots' jobs at the started game: spawn, life, combat, death, stats, kicks. */
class BotsTest {
    /**
     * Returns what body gives, evaluated through Game.onServer; the tests use it for every read of
     * bot or server state.
     */
    static <T> T on(Supplier<T> body) {
        return Game.onServer(body);
    }

    /**
     * Adapts a Runnable to on by returning null, for steps that only change the world.
     */
    static void run(Runnable body) {
        on(() -> {
            body.run();
            return null;
        });
    }

    /**
     * Membership in the server's player list is how these tests tell whether a bot is still
     * online.
     */
    static boolean online(ServerPlayer p) {
        return on(() -> Game.server.getPlayerList().getPlayers().contains(p));
    }

    /**
     * Deals the damage as a player attack by attacker, so kill credit, knockback direction and
     * stats all see attacker as the source.
     */
    static void hit(ServerPlayer victim, ServerPlayer attacker, float damage) {
        run(() -> victim.hurtServer(victim.level(), victim.damageSources().playerAttack(attacker), damage));
    }

    @Test
    void spawnStandsOnTheGroundWithOfflineIdAndCachesTheMissingAccount() throws Exception {
        // Every name the account lookup is asked for, in order; a CopyOnWriteArrayList lets the
        // callback append while the test reads it.
        List<String> asked = new CopyOnWriteArrayList<>();
        Field f = MinecraftServer.class.getDeclaredField("services");
        f.setAccessible(true);
        Services real = Game.server.services();
        GameProfileRepository repo = real.profileRepository();
        // Swaps the server's private services field, through reflection, for a repository that
        // records each requested name and then delegates to the real one, keeping the other two
        // services unchanged; the finally block puts the originals back.
        f.set(Game.server, new Services((names, cb) -> {
            asked.addAll(List.of(names));
            repo.findProfilesByNames(names, cb);
        }, real.profileResolver(), real.nameToIdCache()));
        try {
            // Spawned at x 100, z 0; after 20 ticks the test expects it resting at y 64.
            BotPlayer bot = Game.spawnBot("I5Spawn", 100, 0);
            Game.ticks(20);
            assertTrue(on(() -> bot.onGround() && bot.getY() == 64.0), "stands on the ground");
            assertTrue(online(bot));
            assertTrue(Game.onClient(() -> Game.client.getConnection().getOnlinePlayers().stream()
                    .anyMatch(p -> p.getProfile().name().equals("I5Spawn"))), "in the client's player list");
            assertTrue(bot.connection instanceof BotPlayerNetHandler);
            assertEquals(UUIDUtil.createOfflinePlayerUUID("I5Spawn"), bot.getUUID());
            // Exactly one entry, the name in lower case, shows the spawn asked the account service
            // once and then fell back to the offline id.
            assertEquals(List.of("i5spawn"), asked);
            BotPlayer.saveNoAccount(true);
            // The lowercase name stored in config/tellarix_noaccount.json is what lets a later
            // spawn under that name skip the lookup.
            assertTrue(Files.readString(Path.of("config", "tellarix_noaccount.json")).contains("\"i5spawn\""));

            // It leaves (its save is marked as a bot's) and comes back under the same id, asking nothing.
            Game.input("/tellarix kill I5Spawn");
            Game.ticks(3);
            assertFalse(online(bot));
            // Set before the respawn, so the second spawn must arrive wearing chest armour.
            BotManager.setLoadout("I5Spawn", "randomgear");
            BotPlayer again = Game.spawnBot("I5Spawn", 100, 0);
            assertEquals(bot.getUUID(), again.getUUID());
            // Still the single entry from the first spawn: the respawn found the name cached and
            // asked nothing.
            assertEquals(List.of("i5spawn"), asked);
            assertTrue(on(() -> again.getItemBySlot(EquipmentSlot.CHEST).getItem().getArmor() > 0), "got its loadout");

            // A real player's save under that name makes the bot take its bot-only id.
            ClientPacketListener.join(Game.server, new Minecraft(Game.server), "I5Real");
            ServerPlayer human = on(() -> Game.server.getPlayerList().getPlayerByName("I5Real"));
            run(() -> human.connection.disconnect(Component.literal("bye")));
            Game.ticks(2);
            BotPlayer twin = Game.spawnBot("I5Real", 100, 0);
            assertNotEquals(human.getUUID(), twin.getUUID());
            // Both bots were asked for (100, 0), so the second must stand exactly 1.0 block away
            // horizontally, within 1e-6.
            assertEquals(1.0, on(() -> Math.hypot(twin.getX() - again.getX(), twin.getZ() - again.getZ())), 1e-6, "placed beside, not inside");
            // The bot-only id is the name-based UUID of "TellaRixBot:" plus the lowercase name, so
            // it differs from the human's id.
            assertEquals(UUID.nameUUIDFromBytes("TellaRixBot:i5real".getBytes()), twin.getUUID());
        } finally {
            // Restores the real services so that later tests get the normal account lookup.
            f.set(Game.server, real);
        }
    }

    @Test
    void actionPackDrivesTheBot() {
        BotPlayer bot = Game.spawnBot("I5Walker", 100, 20);
        Game.ticks(10);
        BotPlayerActionPack pack = Internals.get().actionPack(bot);
        Vec3 from = on(bot::position);
        // Yaw -90 points along +x in Minecraft, so ten ticks of sprinting forward must cover more
        // than 1.5 blocks in x while z barely changes.
        run(() -> pack.look(-90, 0).setForward(1).setSprinting(true));
        Game.ticks(10);
        Vec3 moved = on(bot::position).subtract(from);
        assertTrue(moved.x > 1.5 && Math.abs(moved.z) < 0.1, "walked along its yaw: " + moved);
        assertTrue(on(bot::isSprinting));
        run(() -> pack.stopMovement().setSprinting(false).start(ActionType.JUMP, Action.once()));
        Game.ticks(3);
        // Three ticks after a single jump, the bot should be more than half a block above the
        // ground at y 64.
        assertTrue(on(bot::getY) > 64.5, "jumped");
        run(() -> pack.start(ActionType.SWING, Action.once()));
        Game.ticks(1);
        assertTrue(on(() -> bot.swinging));
        run(() -> pack.setSneaking(true));
        // Twenty ticks give the sneak time to reach the crouching pose.
        Game.ticks(20);
        assertEquals(Pose.CROUCHING, on(bot::getPose));
        run(() -> {
            pack.setSneaking(false);
            bot.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHIELD));
            pack.start(ActionType.USE, Action.continuous());
            // A sword put in the leg slot is expected to end up in the inventory instead, leaving
            // that slot empty.
            bot.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_SWORD));
        });
        Game.ticks(2);
        assertTrue(on(bot::isUsingItem), "uses its shield");
        assertTrue(on(() -> bot.getItemBySlot(EquipmentSlot.LEGS).isEmpty()
                && bot.getInventory().items.stream().anyMatch(s -> s.is(Items.IRON_SWORD))), "a sword is not worn on the legs");
    }

    @Test
    void attackFromAnotherBotHurtsAndKnocksBackAfterThePing() {
        BotPlayer victim = Game.spawnBot("I5Hit", 100, 44);
        BotPlayer hitter = Game.spawnBot("I5Hitter", 100, 40);
        Game.ticks(10);
        run(() -> {
            // A 100 ms ping on the victim; knockback is then measured from the tick the damage
            // shows, not from the command.
            victim.ping = 100;
            // Slot 3 rather than the hand, so the later check shows the bot took the sword into
            // its hand itself.
            hitter.getInventory().setItem(3, new ItemStack(Items.IRON_SWORD));
        });
        Game.input("/tellarix attack I5Hit I5Hitter");
        // Stays -1 until the victim's health first drops below 20; after 100 ticks without that,
        // the next assertion fails.
        int hurtAt = -1;
        for (int t = 0; t < 100 && hurtAt < 0; t++) {
            Game.ticks(1);
            if (on(victim::getHealth) < 20) hurtAt = Game.server.getTickCount();
        }
        assertTrue(hurtAt > 0, "the hit landed");
        Game.input("/tellarix attack stop I5Hitter");
        assertTrue(on(() -> hitter.getMainHandItem().is(Items.IRON_SWORD)), "the sword was taken in hand");
        // Ten ticks after the hurt tick, the victim at z 44, struck from z 40, must have moved
        // more than 0.3 blocks further along +z.
        double z = on(victim::getZ);
        while (Game.server.getTickCount() < hurtAt + 10) Game.ticks(1);
        assertTrue(on(victim::getZ) > z + 0.3, "knocked back away from the hitter");
    }

    @Test
    void deathRevivesInPlaceOrLeavesAndATotemOfNullSavesOnce() {
        List<String> deaths = new ArrayList<>();
        // Records each death as "victim<killer", with nothing after the < when there is no killer.
        TellaRixEvents.onDeath((victim, killer) -> deaths.add(victim.getScoreboardName() + "<" + (killer == null ? "" : killer.getScoreboardName())));
        BotPlayer killer = Game.spawnBot("I5Killer", 100, 60);
        BotPlayer bot = Game.spawnBot("I5Dies", 100, 64);
        Game.ticks(10);
        Vec3 spawn = bot.spawnPos;

        // A Totem of Null anywhere in the inventory saves it once; the off hand gets its shield back.
        run(() -> {
            ItemStack totem = new ItemStack(Items.TOTEM_OF_UNDYING);
            totem.set(DataComponents.CUSTOM_NAME, Component.literal(TotemOfNull.NAME));
            // Slot 20 lies in the main inventory, away from both hands, so the totem is shown to
            // work from anywhere in it.
            bot.getInventory().setItem(20, totem);
            bot.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
            // Moved 3 blocks along x from its spawn, so a later revive at the spawn can be told
            // apart from staying put.
            bot.teleportTo(bot.level(), spawn.x + 3, 64, spawn.z, java.util.Set.of(), 0, 0, true);
        });
        hit(bot, killer, 100);
        // A vanilla totem leaves health at 1, which is what the test expects here.
        assertTrue(on(() -> bot.isAlive() && bot.getHealth() == 1.0F), "the totem saved it");
        // The shield still in the off hand and slot 20 now empty show the totem was taken from the
        // inventory and the shield given back.
        assertTrue(on(() -> bot.getItemInHand(InteractionHand.OFF_HAND).is(Items.SHIELD) && bot.getInventory().items.get(20).isEmpty()));
        assertEquals(List.of(), deaths);

        // Without botLeaveOnDeath it is back at its spawn, whole, the next tick.
        Game.ticks(30);
        // The 30 ticks before this hit outlast the vanilla hurt cooldown, during which a second
        // hit of the same size would be ignored.
        hit(bot, killer, 100);
        assertEquals(List.of("I5Dies<I5Killer"), deaths);
        Game.ticks(2);
        // Full 20 health, the spawn's x and z, and no regeneration left from the totem mark a
        // revive rather than another totem save.
        assertTrue(on(() -> bot.isAlive() && bot.getHealth() == 20.0F && bot.getX() == spawn.x && bot.getZ() == spawn.z
                && !bot.hasEffect(net.minecraft.world.effect.MobEffects.REGENERATION)), "revived at its spawn");
        assertTrue(online(bot));

        // With it, it leaves with the "left" line.
        boolean was = BotSettings.botLeaveOnDeath;
        // A global setting, so the finally block restores it whatever the assertions do.
        BotSettings.botLeaveOnDeath = true;
        try {
            int mark = Game.mark();
            run(() -> bot.kill(bot.level()));
            String out = Game.printedSince(mark, "I5Dies left the game", 5);
            assertTrue(out.contains("I5Dies left the game"), out);
            assertFalse(online(bot));
        } finally {
            BotSettings.botLeaveOnDeath = was;
        }
    }

    @Test
    void statsCountWhatBotsDoAndReachTheFile() throws Exception {
        // Each counter is read first and only required to grow, since other tests add to the same
        // totals.
        String[] keys = {"bot_deaths", "kills_bots", "damage_dealt", "armor_used", "armor_broken", "totems_popped", "totems_forced"};
        Map<String, Long> before = new java.util.HashMap<>();
        for (String k : keys) before.put(k, Stats.get(k));
        BotPlayer a = Game.spawnBot("I5StatA", 100, 80);
        BotPlayer b = Game.spawnBot("I5StatB", 100, 84);
        ServerPlayer tester = Game.player();
        Game.ticks(10);
        run(() -> {
            ItemStack worn = new ItemStack(Items.IRON_CHESTPLATE);
            // An iron chestplate holds 240 points, so at damage 239 one point is left and the next
            // hit breaks it.
            worn.set(DataComponents.DAMAGE, 239);
            b.setItemSlot(EquipmentSlot.CHEST, worn);
            ItemStack helmet = new ItemStack(Items.IRON_HELMET);
            // An iron helmet holds 165 points, so at 164 it breaks when the tester is hit.
            helmet.set(DataComponents.DAMAGE, 164);
            tester.setItemSlot(EquipmentSlot.HEAD, helmet);
            tester.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.TOTEM_OF_UNDYING));
            b.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.TOTEM_OF_UNDYING));
        });
        hit(b, a, 4); // the worn-out chestplate breaks first, so all 4 go through
        assertEquals(4, Stats.get("damage_dealt") - before.get("damage_dealt"));
        Vec3 at = on(tester::position);
        // Pops the tester's off-hand totem; the tester is then healed, cleared of effects and put
        // back where it stood.
        hit(tester, a, 100);
        run(() -> {
            tester.setHealth(20);
            tester.removeAllEffects();
            tester.setDeltaMovement(Vec3.ZERO);
            tester.teleportTo(tester.level(), at.x, at.y, at.z, java.util.Set.of(), tester.getYRot(), tester.getXRot(), true);
        });
        // The first 100-damage hit pops b's totem; the 30-tick wait outlasts the hurt cooldown so
        // the second hit kills it.
        hit(b, a, 100);
        Game.ticks(30);
        hit(b, a, 100);
        for (String k : keys) assertTrue(Stats.get(k) > before.get(k), k);
        // Over all these hits, armor_used must rise by exactly one.
        assertEquals(1, Stats.get("armor_used") - before.get("armor_used"));

        Path file = Path.of("config", "tellarix_stats.json");
        JsonObject saved = null;
        // Polls the stats file for up to 160 ticks until it holds totems_forced and the current
        // kills_bots total, since the save can trail the counters.
        for (int t = 0; t < 160; t++) {
            Game.ticks(1);
            // A missing file or one that does not parse to a JSON object just waits another tick.
            if (!Files.exists(file) || !(JsonParser.parseString(Files.readString(file)) instanceof JsonObject o)) continue;
            saved = o;
            if (saved.has("totems_forced") && saved.get("kills_bots").getAsLong() == Stats.get("kills_bots")) break;
        }
        // Null only if no JSON object was ever read; an older save left when the loop runs out
        // fails the per-key checks below.
        assertNotNull(saved);
        for (String k : keys) assertEquals(Stats.get(k), saved.get(k).getAsLong(), k);
    }

    @Test
    void aTrustedKickMakesTheBotLeaveNextTick() {
        BotPlayer bot = Game.spawnBot("I5Kicked", 100, 100);
        Game.ticks(5);
        int mark = Game.mark();
        assertTrue(on(() -> {
            // The disconnect and the check run in one server task, so the bot must still be listed
            // in the same tick as the kick.
            bot.connection.disconnect(Component.literal("Kicked"));
            return Game.server.getPlayerList().getPlayers().contains(bot);
        }), "still there in the kick's own tick");
        assertTrue(Game.printedSince(mark, "I5Kicked left the game", 5).contains("I5Kicked left the game"));
        assertFalse(online(bot));
        // After it leaves, BotManager must no longer find a bot under that name.
        assertNull(on(() -> BotManager.bot(Game.server, "I5Kicked")));
    }
}
