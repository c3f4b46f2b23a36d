/*
 * Runs a fake player on the server that is spawned, ticked and removed as if it had a connected
 * client. Spawning is asynchronous: createFake gets a UUID from a batched and cached
 * name-to-account lookup, continueSpawn may fetch a skin, and placeBot then joins the bot through
 * the player list on the server thread and applies saved data, loadout and spawn point. Once in
 * the world, overrides of movement, pose, collision, lava avoidance, shields, knockback and damage
 * make the bot act like a client-driven player, with knockback and pushes delayed by a simulated
 * ping. Two JSON files in the config directory keep the lookup caches across restarts.
 */
package tellarix.fakeplayer.bot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.OldUsersConverter;
import net.minecraft.server.players.PlayerList;
import net.minecraft.stats.Stat;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.debug.DebugSubscription;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.AbstractThrownPotion;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.NonNull;

import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.InventoryWatcher;
import tellarix.compat.CompatServerPlayer;
import tellarix.compat.McCompat;
import tellarix.fakeplayer.bot.pathing.PathSettings;
import tellarix.platform.Internals;
import tellarix.platform.Platform;
import tellarix.util.EquipmentSync;
import tellarix.util.MeleeWeaponGuard;
import tellarix.util.ViewerRefresh;
import tellarix.util.WebDetect;

public class BotPlayer extends CompatServerPlayer {
    /**
     * Names whose spawn is between createFake and the async skin step; added before the UUID
     * lookup starts and removed once the skin step completes, so isSpawningPlayer can report bots
     * that do not exist yet.
     */
    private static final Set<String> spawning = ConcurrentHashMap.newKeySet();

    /**
     * Count of bots currently inside placeNewPlayer. It is raised and lowered around that call
     * only, and the finally block never lets it go below zero.
     */
    private static int botsJoining = 0;

    /**
     * Simulated ping in milliseconds. delayTicks turns it into the tick delay used for lagged
     * knockback and pushes, and it is saved as botPlayerPing, which also marks the save as a
     * bot's.
     */
    public int ping = 0;
    /**
     * Knockback actions waiting for their due server tick. processPendingKBs drains them each tick
     * after movement.
     */
    private final List<Lagged> laggedHits = new ArrayList<>();
    private final List<Lagged> laggedBlasts = new ArrayList<>();
    /**
     * Server tick at which a shield was last disabled through vexBlockUsingItem; -1 until that
     * first happens.
     */
    private long shieldDisabledTick = -1;

    /**
     * Where the bot was placed; reviveInPlace sends it back here when it respawns in place after
     * death.
     */
    public Vec3 spawnPos;
    private ResourceKey<Level> spawnDimension;
    public double spawnYaw;
    /**
     * True only while placeNewPlayer runs for this instance, so code hooked into the join can tell
     * a bot join from a real one.
     */
    public boolean botJoining = false;

    public long gridCell;
    public long gridTick = Long.MIN_VALUE;
    /**
     * Set by openInventoryScreen to mimic a client with its own inventory open; the player
     * inventory menu has no server-side open state of its own to track this.
     */
    private boolean inventoryScreenOpen;
    private final PathSettings pathSettings = new PathSettings();

    public boolean isScreenOpen() {
        // containerMenu differs from inventoryMenu only while some other container is open, so
        // either condition counts as a screen.
        return inventoryScreenOpen || containerMenu != inventoryMenu;
    }

    public boolean isContainerOpen() {
        return containerMenu != inventoryMenu;
    }

    public void openInventoryScreen() {
        this.inventoryScreenOpen = true;
    }

    public void closeScreen() {
        // Only a real container needs closeContainer; the inventory screen is just the flag, which
        // is cleared either way.
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        this.inventoryScreenOpen = false;
    }

    /**
     * Skins queued by lowercased bot name before the bot exists; applyPendingSkin consumes each
     * entry once at placement.
     */
    private static final Map<String, String[]> pendingSkins = new ConcurrentHashMap<>();

    public static void setPendingSkin(String name, String value, String signature) {
        // An empty value would produce a textures property with no data, so such a call is
        // ignored. The signature may be null and is stored as given.
        if (name == null || value == null || value.isEmpty()) return;
        pendingSkins.put(name.toLowerCase(Locale.ROOT), new String[]{value, signature});
    }

    /**
     * Returns a new profile with the same id and name whose properties match the old ones except
     * that textures is replaced. The input profile is left as it was.
     */
    static GameProfile withTextures(GameProfile profile,
                                    String value, String signature) {
        // Copy every property except any existing textures, then add the imported one.
        com.google.common.collect.Multimap<String, com.mojang.authlib.properties.Property> backing =
                com.google.common.collect.LinkedHashMultimap.create();
        profile.properties().forEach((k, v) -> {
            if (!"textures".equals(k)) backing.put(k, v);
        });
        // A null or empty signature makes an unsigned textures property; otherwise the signed form
        // is used.
        com.mojang.authlib.properties.Property p = (signature != null && !signature.isEmpty())
                ? new com.mojang.authlib.properties.Property("textures", value, signature)
                : new com.mojang.authlib.properties.Property("textures", value);
        backing.put("textures", p);
        return new GameProfile(profile.id(), profile.name(),
                new com.mojang.authlib.properties.PropertyMap(backing));
    }

    /**
     * Swaps in the new textures and makes every client redraw the bot. Does nothing when the level
     * has no server.
     */
    void wearTextures(String value, String signature) {
        MinecraftServer server = level().getServer();
        if (server == null) return;
        Internals.get().setGameProfile(this, withTextures(this.getGameProfile(), value, signature));

        PlayerList playerList = server.getPlayerList();
        // Clients cache a player's skin from the tab-list entry, so the entry is removed and then
        // re-added with the new profile.
        playerList.broadcastAll(new ClientboundPlayerInfoRemovePacket(List.of(this.getUUID())));
        playerList.broadcastAll(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(this)));
        // Chunk tracking so viewers re-spawn with the new skin.
        ServerLevel level = this.level();
        // Removing and re-adding the entity in chunk tracking makes every viewer drop and re-spawn
        // it, which re-reads the new profile.
        level.getChunkSource().removeEntity(this);
        level.getChunkSource().addEntity(this);
    }

    /**
     * loadNoAccount runs first in each of these accessors so the disk caches are read in before
     * the maps are used.
     */
    static boolean knownNoAccount(String key) {
        loadNoAccount();
        return NO_ACCOUNT.containsKey(key);
    }

    static UUID knownId(String key) {
        loadNoAccount();
        return KNOWN.get(key);
    }

    static void rememberId(String key, UUID id) {
        loadNoAccount();
        // Both caches stop growing at 200,000 entries; past that, new names are not remembered but
        // the call still tries to save.
        if (KNOWN.size() < 200_000) {
            KNOWN.put(key, id);
            KNOWN_DAY.put(key, LocalDate.now().toEpochDay());
        }
        saveNoAccount(false);
    }

    /**
     * Records today's epoch day so the entry expires once it is NO_ACCOUNT_DAYS old at the next
     * load.
     */
    static void rememberNoAccount(String key) {
        loadNoAccount();
        if (NO_ACCOUNT.size() < 200_000) NO_ACCOUNT.put(key, LocalDate.now().toEpochDay());
        saveNoAccount(false);
    }

    /**
     * Returns the profile unchanged when it has no name or no skin is queued for it. The queued
     * skin is removed even if applying it throws, so a bad skin is tried only once.
     */
    private static GameProfile applyPendingSkin(GameProfile profile) {
        if (profile == null || profile.name() == null) return profile;
        // Keys are lowercased, both here and in setPendingSkin, so the bot's name case does not
        // matter.
        String[] skin = pendingSkins.remove(profile.name().toLowerCase(Locale.ROOT));
        if (skin == null) return profile;
        try {
            return withTextures(profile, skin[0], skin[1]);
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't apply custom skin to '{}' — spawning without it: {}",
                    profile.name(), t.toString());
            return profile;
        }
    }

    /**
     * Convenience overload with no callback for the case where no UUID can be found.
     */
    public static int createFake(String username, MinecraftServer server, Vec3 pos, double yaw, double pitch,
                                 ResourceKey<Level> dimensionId, GameType gamemode, boolean flying) {
        return createFake(username, server, pos, yaw, pitch, dimensionId, gamemode, flying, null);
    }

    /**
     * Starts an asynchronous spawn and always returns 1 at once; the bot appears on a later tick
     * once the lookup and placement finish. onNoUuid runs on the server thread only if no UUID can
     * be made.
     */
    public static int createFake(String username, MinecraftServer server, Vec3 pos, double yaw, double pitch,
                                 ResourceKey<Level> dimensionId, GameType gamemode, boolean flying,
                                 Runnable onNoUuid) {
        // Resolved now, on the calling thread, and carried through to placement; a dimension that
        // is not loaded gives null here.
        ServerLevel worldIn = server.getLevel(dimensionId);
        spawning.add(username);
        // whenCompleteAsync with the server as executor brings the callback back onto the server
        // thread whichever thread finished the lookup.
        lookupUuid(server, username).whenCompleteAsync((found, err) -> {
            // A failed lookup is handled like a name with no account.
            UUID uuid = err == null ? found : null;
            if (uuid == null) {
                // No account found: fall back to the offline-mode UUID.
                server.services().nameToIdCache()
                        .resolveOfflineUsers(server.isDedicatedServer() && server.usesAuthentication());
                // Without an account the bot gets the standard offline-mode UUID for its name, so
                // the same name always maps to the same save file.
                uuid = UUIDUtil.createOfflinePlayerUUID(username);
            }
            if (uuid == null) {
                spawning.remove(username);
                if (onNoUuid != null) onNoUuid.run();
                return;
            }
            // continueSpawn is now on the server thread with a non-null UUID.
            continueSpawn(username, server, worldIn, uuid, pos, yaw, pitch, dimensionId, gamemode, flying);
        }, server);
        return 1;
    }

    /**
     * One delayed action: due is the server tick count at or after which apply runs.
     */
    private record Lagged(long due, Runnable apply) {}

    /**
     * Four daemon threads run the batched lookups and their reschedules, so a stuck lookup never
     * keeps the JVM alive.
     */
    private static final ExecutorService UUID_LOOKUP = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "TellaRix UUID lookup");
        t.setDaemon(true);
        return t;
    });
    // Names known to have no account, by the day they were looked up.
    private static final Map<String, Long> NO_ACCOUNT = new ConcurrentHashMap<>();
    /**
     * Age in days at which a cached entry in either file is dropped when the files are loaded.
     */
    private static final long NO_ACCOUNT_DAYS = 30L;
    /**
     * Set once loadNoAccount has run; saveNoAccount refuses to write before that so empty maps
     * never overwrite the files.
     */
    private static volatile boolean noAccountLoaded;
    private static volatile long noAccountSavedAt;
    // True while a save held back by the 5-second throttle waits to run; guarded by saveNoAccount.
    private static boolean noAccountSaveQueued;
    // Names with a known account UUID, and the day each was learned.
    private static final Map<String, UUID> KNOWN = new ConcurrentHashMap<>();
    private static final Map<String, Long> KNOWN_DAY = new ConcurrentHashMap<>();
    /**
     * Names waiting for the next batch, each with every future that asked for it; guarded by
     * synchronizing on this map. Insertion order decides which names go into a batch first.
     */
    private static final Map<String, List<CompletableFuture<UUID>>> PENDING = new LinkedHashMap<>();
    /**
     * True while a runBatch is queued or running with names left to pass on; guarded by PENDING.
     */
    private static boolean batchScheduled;
    private static final long BATCH_GATHER_MS = 50L;
    private static final int BATCH_MAX = 10;
    /**
     * Wall-clock millis until which lookups are skipped after the service refused. refusedPause is
     * the next pause length, doubled on each refusal.
     */
    private static volatile long refusedUntil;
    private static volatile long refusedPause = 60_000L;
    /**
     * Longest a spawn waits for its UUID; after this its future completes with null and the bot
     * spawns under the offline UUID.
     */
    private static final long LOOKUP_WAIT_MS = 1500L;
    /**
     * Cap on distinct names waiting at once; beyond it, lookups return null at once instead of
     * queuing.
     */
    private static final int FAST_LOOKUP_MAX = 20;
    /**
     * Number of skin fetches in flight; fetchGameProfile stops starting new ones at 20.
     */
    private static final AtomicInteger FAST_SKINS = new AtomicInteger();
    private static final long SKIN_WAIT_MS = 2000L;

    /**
     * Resolves a name to its account UUID, or null when there is none or the answer is not known
     * quickly. Checks, in order: cached no-account, cached UUID, refusal window, queue cap; only
     * then does it queue the name for a batch.
     */
    private static CompletableFuture<UUID> lookupUuid(MinecraftServer server, String username) {
        loadNoAccount();
        String key = username.toLowerCase(Locale.ROOT);
        if (NO_ACCOUNT.containsKey(key)) return CompletableFuture.completedFuture(null);
        UUID known = KNOWN.get(key);
        if (known != null) return CompletableFuture.completedFuture(known);
        // During a refusal pause no request is made at all; the bot spawns under its offline UUID.
        if (System.currentTimeMillis() < refusedUntil) return CompletableFuture.completedFuture(null);
        synchronized (PENDING) {
            if (PENDING.size() >= FAST_LOOKUP_MAX) return CompletableFuture.completedFuture(null);
        }
        CompletableFuture<UUID> f = new CompletableFuture<>();
        // The timeout is set before queuing so the caller never waits past LOOKUP_WAIT_MS even if
        // the batch runs late. A later complete on a timed-out future has no effect.
        f.completeOnTimeout(null, LOOKUP_WAIT_MS, TimeUnit.MILLISECONDS);
        synchronized (PENDING) {
            // Two spawns of the same name share one map entry, so the name is asked for once and
            // both futures get the answer.
            PENDING.computeIfAbsent(key, k -> new ArrayList<>()).add(f);
            if (!batchScheduled) {
                batchScheduled = true;
                // The first name queued starts a 50 ms gather window so names that arrive close
                // together go into one request.
                CompletableFuture.delayedExecutor(BATCH_GATHER_MS, TimeUnit.MILLISECONDS, UUID_LOOKUP)
                        .execute(() -> runBatch(server));
            }
        }
        return f;
    }

    /**
     * Takes up to BATCH_MAX names from PENDING, asks the profile repository for them in one call,
     * then fills the caches and completes every waiting future. Example: 23 names queued gives
     * batches of 10, 10 and 3, each run handing the rest to the next.
     */
    private static void runBatch(MinecraftServer server) {
        Map<String, List<CompletableFuture<UUID>>> batch = new LinkedHashMap<>();
        synchronized (PENDING) {
            Iterator<Map.Entry<String, List<CompletableFuture<UUID>>>> it = PENDING.entrySet().iterator();
            while (it.hasNext() && batch.size() < BATCH_MAX) {
                Map.Entry<String, List<CompletableFuture<UUID>>> e = it.next();
                batch.put(e.getKey(), e.getValue());
                it.remove();
            }
            // Rescheduling happens inside the lock, so a name queued meanwhile either sees
            // batchScheduled true or starts its own window; a queued name is never left without a
            // run.
            batchScheduled = !PENDING.isEmpty();
            if (batchScheduled) UUID_LOOKUP.execute(() -> runBatch(server));
        }
        Map<String, UUID> found = new ConcurrentHashMap<>();
        Set<String> missing = ConcurrentHashMap.newKeySet();
        // A refusal pause that began after these names were queued still applies; they complete
        // with null without a request.
        if (System.currentTimeMillis() < refusedUntil) {
            for (var e : batch.entrySet())
                for (CompletableFuture<UUID> f : e.getValue()) f.complete(null);
            return;
        }
        // An array so the anonymous callback can set it.
        final boolean[] refused = {false};
        try {
            server.services().profileRepository().findProfilesByNames(
                    batch.keySet().toArray(new String[0]),
                    new com.mojang.authlib.ProfileLookupCallback() {
                        public void onProfileLookupSucceeded(String name, UUID id) {
                            found.put(name.toLowerCase(Locale.ROOT), id);
                        }
                        public void onProfileLookupFailed(String name, Exception ex) {
                            // Only a not-found error means the name has no account. Any other
                            // failure is treated as the service refusing, so the name is not
                            // cached as missing.
                            if (ex != null && ex.getClass().getSimpleName().equals("ProfileNotFoundException"))
                                missing.add(name.toLowerCase(Locale.ROOT));
                            else refused[0] = true;
                        }
                    });
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] Account lookup for {} name(s) failed: {}",
                    batch.size(), t.toString());
            refused[0] = true;
        }
        long now = System.currentTimeMillis();
        if (refused[0]) {
            // Only the first refusal in a window sets the pause. Pauses go 60 s, 120 s, 240 s, 480
            // s and then stay at 600 s.
            if (now >= refusedUntil) {
                long pause = refusedPause;
                refusedUntil = now + pause;
                refusedPause = Math.min(10 * 60 * 1000L, pause * 2);
                TellaRix.LOGGER.warn(
                        "[TellaRix] Mojang is refusing name lookups (too many at once). For the next {} s bots spawn without asking for their account skin.",
                        pause / 1000);
            }
        } else if (!found.isEmpty() || !missing.isEmpty()) {
            // Any batch with a real answer resets the next pause to 60 s.
            refusedPause = 60 * 1000L;
        }
        // Names that got neither an id nor a not-found answer stay uncached, so they are asked
        // again next time.
        long today = LocalDate.now().toEpochDay();
        for (var e : batch.entrySet()) {
            String key = e.getKey();
            UUID id = found.get(key);
            if (id != null) {
                if (KNOWN.size() < 200_000) { KNOWN.put(key, id); KNOWN_DAY.put(key, today); }
            } else if (missing.contains(key) && NO_ACCOUNT.size() < 200_000) {
                NO_ACCOUNT.put(key, today);
            }
            // Every waiting future gets the id, or null, including futures that already timed out.
            for (CompletableFuture<UUID> f : e.getValue()) f.complete(id);
        }
        saveNoAccount(false);
    }

    private static Path noAccountFile() {
        return Platform.get().configDir().resolve("tellarix_noaccount.json");
    }

    /**
     * Runs once per process; synchronized so concurrent first callers do not load twice. The flag
     * is set before reading, so a file that fails to parse is not retried.
     */
    private static synchronized void loadNoAccount() {
        if (noAccountLoaded) return;
        noAccountLoaded = true;
        try {
            Path f = noAccountFile();
            if (Files.isRegularFile(f)) {
                long today = LocalDate.now().toEpochDay();
                JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
                // Older file formats are discarded.
                if (!o.has("_v") || o.get("_v").getAsInt() < 2) o = new JsonObject();
                // Format: name to epoch day, plus underscore-prefixed metadata keys such as _v,
                // which are skipped here.
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    if (e.getKey().startsWith("_")) continue;
                    long day = e.getValue().getAsLong();
                    // Example: an entry from 29 days ago is kept; one from 30 days ago is dropped.
                    if (today - day < NO_ACCOUNT_DAYS) NO_ACCOUNT.put(e.getKey(), day);
                }
            }
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not read tellarix_noaccount.json: {}", e.toString());
        }
        try {
            Path f = nameIdsFile();
            if (!Files.isRegularFile(f)) return;
            long today = LocalDate.now().toEpochDay();
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                // Format: name to a two-element array of UUID string and epoch day learned;
                // entries 30 or more days old are skipped.
                JsonArray a = e.getValue().getAsJsonArray();
                long day = a.get(1).getAsLong();
                if (today - day >= NO_ACCOUNT_DAYS) continue;
                KNOWN.put(e.getKey(), UUID.fromString(a.get(0).getAsString()));
                KNOWN_DAY.put(e.getKey(), day);
            }
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not read tellarix_nameids.json: {}", e.toString());
        }
    }

    private static Path nameIdsFile() {
        return Platform.get().configDir().resolve("tellarix_nameids.json");
    }

    /**
     * Writes both cache files. The throttle lets batch and remember calls save often without
     * writing more than once per 5 seconds; force skips it, and a save it holds back is made once
     * when the 5 seconds end.
     */
    public static synchronized void saveNoAccount(boolean force) {
        long now = System.currentTimeMillis();
        // Saves at most every 5 seconds unless forced.
        if (!noAccountLoaded) return;
        if (!force && now - noAccountSavedAt < 5000L) {
            if (!noAccountSaveQueued) {
                noAccountSaveQueued = true;
                CompletableFuture.delayedExecutor(5000L - (now - noAccountSavedAt), TimeUnit.MILLISECONDS, UUID_LOOKUP)
                        .execute(() -> saveNoAccount(true));
            }
            return;
        }
        noAccountSaveQueued = false;
        noAccountSavedAt = now;
        try {
            JsonObject o = new JsonObject();
            // Version marker; loadNoAccount throws away a file without _v of at least 2.
            o.addProperty("_v", 2);
            NO_ACCOUNT.forEach(o::addProperty);
            Files.writeString(noAccountFile(), o.toString());
            JsonObject k = new JsonObject();
            KNOWN.forEach((name, id) -> {
                JsonArray a = new JsonArray();
                a.add(id.toString());
                // A name with no stored day is saved with today's day.
                a.add(KNOWN_DAY.getOrDefault(name, LocalDate.now().toEpochDay()));
                k.add(name, a);
            });
            Files.writeString(nameIdsFile(), k.toString());
        } catch (Exception e) {
            // Both files are written in one try, so a failure in either logs this message and may
            // leave the second file unwritten.
            TellaRix.LOGGER.warn("[TellaRix] Could not write tellarix_noaccount.json: {}", e.toString());
        }
    }

    /**
     * Resolved profiles by account UUID, only those with a name and properties, capped at 5000
     * entries.
     */
    private static final Map<UUID, GameProfile> SKINS = new ConcurrentHashMap<>();

    /**
     * Runs on the server thread with a UUID in hand. Picks the UUID the bot will really use,
     * fetches the skin by the account UUID, and queues placement with BotManager.
     */
    private static void continueSpawn(String username, MinecraftServer server, ServerLevel worldIn, UUID uuid,
                                              Vec3 pos, double yaw, double pitch, ResourceKey<Level> dimensionId,
                                              GameType gamemode, boolean flying) {
        // The account UUID is kept for the skin fetch even when the bot itself gets another UUID
        // below, so it still wears that account's skin.
        UUID skinId = uuid;
        // A name that belongs to a real player with a save here gets a separate UUID so loading
        // and saving the bot never touch that file.
        if (hasNonBotPlayerData(server, uuid, username)) {
            uuid = botOnlyUuid(username);
            TellaRix.LOGGER.info(
                    "[TellaRix] '{}' is a real player's name here — spawning the bot as {} to keep their save untouched.",
                    username, uuid);
        }
        GameProfile offlineProfile = new GameProfile(uuid, username);

        String name = offlineProfile.name();
        // Fetch the skin off-thread, then finish on the server thread.
        // The UUID the bot will spawn with; the fetched profile keeps only its properties.
        UUID botId = uuid;
        (LateSkins.has(username) ? CompletableFuture.completedFuture((GameProfile) null)
                : fetchGameProfile(server, skinId)).whenCompleteAsync(
                (p, t) -> {
                    // Cleared whether or not the fetch worked.
                    spawning.remove(name);
                    GameProfile current;
                    // A fetched profile is used only if it has a name; its properties go onto a
                    // profile with the bot's own UUID and name.
                    if (t == null && p != null && !p.name().isEmpty()) {
                        current = new GameProfile(botId, offlineProfile.name(), p.properties());
                        LateSkins.remember(offlineProfile.name(), p);
                    } else {
                        current = offlineProfile;
                    }
                    final GameProfile ready = current;
                    // Placement is handed to BotManager by name. Any error inside it is logged so
                    // one bad bot does not break the rest of the queue.
                    BotManager.enqueuePlacement(name, () -> {
                        try {
                            placeBot(server, worldIn, ready, pos, yaw, pitch, dimensionId, gamemode, flying);
                        } catch (Throwable placeError) {
                            TellaRix.LOGGER.error("[TellaRix] Failed to place bot '{}': {}",
                                    name, placeError.toString(), placeError);
                        }
                    });
                }, server);
    }

    /**
     * Creates the entity and joins it through the player list, then replaces what the join loaded
     * with the requested place, a cleared inventory plus loadout, full health and the chosen game
     * mode. Runs on the server thread.
     */
    private static void placeBot(MinecraftServer server, ServerLevel worldIn, GameProfile current, Vec3 asked,
                                 double yaw, double pitch, ResourceKey<Level> dimensionId,
                                 GameType gamemode, boolean flying) {
        // BotManager may move the requested position; the returned position is used for the
        // teleport, spawn point and moveToStart.
        Vec3 pos = BotManager.placeAt(current.name(), asked);
        // A skin queued with setPendingSkin wins over a fetched one; LateSkins is applied to the
        // result after.
        current = applyPendingSkin(current);
        current = LateSkins.withRemembered(current);
        BotPlayer instance = new BotPlayer(server, worldIn, current, ClientInformation.createDefault());
        // Stored so moveToStart can put the bot back at exactly this place and facing later.
        instance.startPos = pos;
        instance.startYaw = (float) yaw;
        instance.startPitch = (float) pitch;

        tellarix.compat.LuckPermsCompat.preloadUser(current.id(), current.name());

        // Join hooks run inside placeNewPlayer, so the instance flag, the counter and joiningName
        // are all set first and cleared in finally, even when the join throws.
        instance.botJoining = true;
        botsJoining++;
        joiningName = current.name();

        try {
            // The bot's connection carries the serverbound flow; the cookie is a fresh one built
            // from the final profile.
            server.getPlayerList().placeNewPlayer(
                    new tellarix.fakeplayer.bot.connection.BotClientConnection(PacketFlow.SERVERBOUND),
                    instance, CommonListenerCookie.createInitial(current, false));
        } catch (Throwable joinError) {
            TellaRix.LOGGER.warn("[TellaRix] A mod's player-join handler errored while spawning bot '{}' — keeping the bot alive.",
                    current.name(), joinError);
        } finally {
            // A join error is only logged; the bot is still set up below.
            instance.botJoining = false;
            joiningName = null;
            if (botsJoining > 0) botsJoining--;
        }
        // Restore saved player data from disk.
        loadPlayerData(instance);
        // Saved data may have put the bot on a vehicle; it is dismounted before being moved to the
        // spawn point.
        instance.stopRiding();
        assert worldIn != null;
        // Moves to the requested place even if the saved data held another position or dimension.
        instance.teleportTo(worldIn, pos.x, pos.y, pos.z, Set.of(), (float) yaw, (float) pitch, true);
        instance.resetFallDistance();
        // Whatever inventory the saved data held is cleared, so the bot starts with only its
        // pending loadout.
        instance.getInventory().clearContent();
        BotManager.applyPendingLoadout(instance);
        instance.setDeltaMovement(Vec3.ZERO);
        instance.setHealth(20.0F);
        instance.unsetRemoved();
        // Runs after the saved data is loaded, so this base step height overrides any stored
        // value.
        Objects.requireNonNull(instance.getAttribute(Attributes.STEP_HEIGHT)).setBaseValue(0.6F);
        instance.gameMode.changeGameModeForPlayer(gamemode);
        instance.spawnPos = pos;
        instance.spawnDimension = dimensionId;
        // The respawn point is set to the spawn place and facing, forced, so deaths that respawn
        // through the vanilla path also return here.
        instance.setRespawnPosition(new ServerPlayer.RespawnConfig(
                net.minecraft.world.level.storage.LevelData.RespawnData.of(dimensionId,
                        BlockPos.containing(pos), (float) yaw, (float) pitch), true), false);
        instance.ping = 0;
        instance.spawnYaw = yaw;
        // Head rotation goes over the wire as a byte of 256 steps per turn: yHeadRot 90 gives 90 *
        // 256 / 360 = 64.
        server.getPlayerList().broadcastAll(new ClientboundRotateHeadPacket(
                instance, (byte) ((instance.yHeadRot * 256f) / 360f)), dimensionId);
        server.getPlayerList().broadcastAll(ClientboundEntityPositionSyncPacket.of(instance), dimensionId);

        // 0x7f has all seven bits set, the same as every SKIN_* flag combined (1 + 2 + 4 + 8 + 16
        // + 32 + 64 = 127), so every skin layer is shown.
        instance.entityData.set(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0x7f);
        instance.getAbilities().flying = flying;

        LateSkins.joined(server, instance);
    }

    /**
     * Looks up a profile with skin properties for an account UUID, using the cache first.
     * Completes with null for offline UUIDs, when 20 fetches are already running, or after
     * SKIN_WAIT_MS.
     */
    private static CompletableFuture<GameProfile> fetchGameProfile(MinecraftServer server, UUID accountId) {
        // Offline-mode UUIDs, like those from createOfflinePlayerUUID, are name-based version 3
        // UUIDs and have no account skin to fetch.
        if (accountId.version() == 3) { // Offline-mode
            return CompletableFuture.completedFuture(null);
        }
        GameProfile known = SKINS.get(accountId);
        if (known != null) return CompletableFuture.completedFuture(known);
        // The check and the increment are separate, so a few more than 20 fetches can start at
        // once under contention.
        if (FAST_SKINS.get() >= 20) return CompletableFuture.completedFuture(null);
        FAST_SKINS.incrementAndGet();

        // The counter goes down when the resolve itself finishes, not at the timeout, so a slow
        // fetch still counts against the cap.
        ResolvableProfile resolvableProfile = ResolvableProfile.createUnresolved(accountId);
        var skin = resolvableProfile.resolveProfile(server.services().profileResolver())
                .whenComplete((p, t) -> FAST_SKINS.decrementAndGet())
                .thenApply((p) -> {
                    // Only profiles that have properties are cached, so a fetch that came back
                    // without a skin is tried again next time.
                    if (p != null && !p.name().isEmpty() && !p.properties().isEmpty() && SKINS.size() < 5000)
                        SKINS.put(accountId, p);
                    return p;
                });

        // The timeout is put on a copy, so completing it early with null leaves the real resolve
        // running and its result still reaches SKINS.
        return skin.toCompletableFuture().copy().completeOnTimeout(null, SKIN_WAIT_MS, TimeUnit.MILLISECONDS);
    }

    private static final double PLAYER_TRANSMIT_RANGE = 6.0E7;

    /**
     * Bit flags of the model-customisation byte; together they equal the 0x7f set in placeBot.
     */
    public static final byte SKIN_CAPE         = 0x01;
    public static final byte SKIN_JACKET       = 0x02;
    public static final byte SKIN_LEFT_SLEEVE  = 0x04;
    public static final byte SKIN_RIGHT_SLEEVE = 0x08;
    public static final byte SKIN_LEFT_PANT    = 0x10;
    public static final byte SKIN_RIGHT_PANT   = 0x20;
    public static final byte SKIN_HAT          = 0x40;

    /// A name-derived UUID for the bot when its name belongs to a real player who has saved data
    /// here, so the bot never loads or overwrites that player's save.
    private static UUID botOnlyUuid(String username) {
        // A version 3 UUID from a fixed prefix and the lowercased name, so the same name always
        // gives the same bot-only UUID.
        return UUID.nameUUIDFromBytes(
                ("TellaRixBot:" + username.toLowerCase(Locale.ROOT))
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /// True if `uuid` already has player data that isn't one of ours - i.e. it belongs to a
    /// real player who has played here, not to a previous TellaRix spawn of the same name
    /// (which we tag `botPlayerPing`).
    private static boolean hasNonBotPlayerData(MinecraftServer server, UUID uuid, String username) {
        try {
            // Reads the save of that UUID, if any. A save tagged botPlayerPing was written by
            // addAdditionalSaveData, so it is a bot's and does not count.
            Optional<CompoundTag> t = server.getPlayerList().loadPlayerData(new NameAndId(uuid, username));
            // No save, or any error while reading, counts as no real player.
            return t.map(tag -> !tag.contains("botPlayerPing")).orElse(false);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /// Loads the bot's saved player data from disk and applies it, along with its saved ender
    /// pearls and vehicle.
    private static void loadPlayerData(BotPlayer bot) {
        // Reads the save by the bot's final name and UUID, which is the bot-only UUID when
        // continueSpawn swapped it.
        Optional<CompoundTag> savedData = bot.level().getServer().getPlayerList().loadPlayerData(bot.nameAndId());
        if (savedData.isPresent()) {
            final ValueInput data = TagValueInput.create(ProblemReporter.DISCARDING, bot.registryAccess(), savedData.get());
            bot.load(data);
            bot.loadAndSpawnEnderPearls(data);
            bot.loadAndSpawnParentVehicle(data);
        }
    }

    /**
     * Set by placeBot; null until then, and moveToStart does nothing while it is null.
     */
    private Vec3 startPos;
    private float startYaw, startPitch;

    public void moveToStart() {
        if (startPos != null) snapTo(startPos.x, startPos.y, startPos.z, startYaw, startPitch);
    }

    /**
     * Keys are the usernames exactly as passed to createFake.
     */
    public static boolean isSpawningPlayer(String username) {
        return spawning.contains(username);
    }

    public static boolean isAnyBotJoining() {
        return botsJoining > 0;
    }

    /**
     * Name of the bot inside placeNewPlayer right now, or null. volatile so other threads see a
     * current value.
     */
    private static volatile String joiningName;

    public static String joiningBotName() { return joiningName; }

    /**
     * Optional pathing driver ticked from tick(); it is dropped once it reports done.
     */
    private BotPathing pathFollower;

    public PathSettings getPathSettings() {
        return pathSettings;
    }

    /**
     * The old follower is stopped before it is replaced, so two followers never steer the bot.
     */
    public void setPathFollower(BotPathing follower) {
        if (pathFollower != null) pathFollower.stop();
        this.pathFollower = follower;
    }

    public BotPathing getPathFollower() {
        return pathFollower;
    }

    public void clearPathFollower() {
        if (pathFollower != null) {
            pathFollower.stop();
            pathFollower = null;
        }
    }

    /**
     * Returns the open container, else the player inventory if the inventory screen flag is set,
     * else null when nothing is open.
     */
    public AbstractContainerMenu getActiveMenu() {
        if (containerMenu != inventoryMenu) return containerMenu;
        if (inventoryScreenOpen) return inventoryMenu;
        return null;
    }

    private BotPlayer(MinecraftServer server, ServerLevel worldIn, GameProfile profile, ClientInformation cli) {
        super(server, worldIn, profile, cli);
        // The locator range is set and the inventory watcher installed at construction, before the
        // player list adds the bot.
        applyLocatorBar(this);
        InventoryWatcher.install(this);
    }

    /**
     * Sets the waypoint transmit range from the locator-bar setting, or 0 when it is off. Also
     * takes plain server players; does nothing when the attribute is missing.
     */
    public static void applyLocatorBar(ServerPlayer bot) {
        AttributeInstance range = bot.getAttribute(Attributes.WAYPOINT_TRANSMIT_RANGE);
        if (range == null) return;
        double want = tellarix.BotSettings.botLocatorBar ? PLAYER_TRANSMIT_RANGE : 0.0D;
        // The base value is written only when it differs, so repeat calls add no attribute update.
        if (range.getBaseValue() != want) range.setBaseValue(want);
    }

    public CompletableFuture<Boolean> forceLoadSkin() {
        return forceLoadSkin(this.getUUID());
    }

    /**
     * Resolves a name to a UUID off the server thread and then loads that account's skin.
     * Completes false when no UUID can be made.
     */
    public CompletableFuture<Boolean> forceLoadSkin(String name) {
        MinecraftServer server = this.level().getServer();
        return CompletableFuture.supplyAsync(() -> {
                    UUID uuid;
                    server.services().nameToIdCache().resolveOfflineUsers(false);

                    // An account UUID if one is found for the name; null sends it to the offline
                    // UUID instead.
                    uuid = OldUsersConverter.convertMobOwnerIfNecessary(server, name);

                    // An offline UUID has no profile on the session server, so the request below
                    // fails and the future completes false.
                    if (uuid == null) {
                        server.services().nameToIdCache().resolveOfflineUsers(server.isDedicatedServer() && server.usesAuthentication());
                        uuid = UUIDUtil.createOfflinePlayerUUID(name);
                    }
                    return uuid;
                }).thenCompose(uuid -> {
                    if (uuid == null) return CompletableFuture.completedFuture(false);

                    return forceLoadSkin(uuid);
                });
    }

    /**
     * Downloads the profile for skinUUID and, on the server thread, replaces the bot's properties
     * with it. Completes false on a non-200 answer, a network or parse error, or a timeout.
     */
    public CompletableFuture<Boolean> forceLoadSkin(UUID skinUUID) {
        MinecraftServer server = this.level().getServer();
        // The session service takes the UUID without dashes.
        String uuidStr = skinUUID.toString().replace("-", "");
        // Fetch from Mojang off the tick thread, then apply on the server thread.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // unsigned=false asks the service to include signatures on the properties.
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                        java.net.URI.create("https://sessionserver.mojang.com/session/minecraft/profile/"
                                + uuidStr + "?unsigned=false").toURL().openConnection();
                // Five-second connect and read limits bound how long a pool thread waits.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                if (connection.getResponseCode() != 200) return null; // offline/cracked name
                try (java.io.InputStreamReader reader =
                             new java.io.InputStreamReader(connection.getInputStream())) {
                    return JsonParser.parseReader(reader).getAsJsonObject();
                }
            } catch (Exception e) {
                return null;
            }
        }).thenApplyAsync(json -> {
            // The second stage runs with the server as executor, so the profile swap and packets
            // happen on the server thread.
            if (json == null) return false;
            com.google.common.collect.ImmutableMultimap.Builder<String, com.mojang.authlib.properties.Property> builder =
                    com.google.common.collect.ImmutableMultimap.builder();
            // A response with no properties array still replaces the profile, which then has no
            // properties at all.
            JsonArray properties = json.getAsJsonArray("properties");
            if (properties != null) {
                for (JsonElement element : properties) {
                    JsonObject prop = element.getAsJsonObject();
                    String name = prop.get("name").getAsString();
                    String value = prop.get("value").getAsString();
                    String signature = prop.has("signature") ? prop.get("signature").getAsString() : null;
                    builder.put(name, new com.mojang.authlib.properties.Property(name, value, signature));
                }
            }

            // Keep the bot's current name and UUID; only the properties change.
            String botName = this.getGameProfile().name();
            // The new profile carries only the fetched properties; any earlier ones, such as a
            // textures property set before, are not kept.
            GameProfile newProfile = new GameProfile(this.getUUID(), botName,
                    new com.mojang.authlib.properties.PropertyMap(builder.build()));
            Internals.get().setGameProfile(this, newProfile);

            PlayerList playerList = server.getPlayerList();
            // Same redraw as wearTextures: tab-list entry re-sent, then the entity re-tracked so
            // viewers spawn it again.
            playerList.broadcastAll(new ClientboundPlayerInfoRemovePacket(List.of(this.getUUID())));
            playerList.broadcastAll(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(this)));
            // Chunk tracking — makes viewers re-create the entity (respawning it) so it
            // appears from any viewpoint.
            ServerLevel level = this.level();
            level.getChunkSource().removeEntity(this);
            level.getChunkSource().addEntity(this);
            return true;
        }, server);
    }

    /**
     * Turns the action pack's forward and strafe inputs into a horizontal vector in world axes
     * using the current yaw; zero input gives Vec3.ZERO.
     */
    public @NonNull Vec3 getLastClientMoveIntent() {
        BotPlayerActionPack ap = Internals.get().actionPack(this);

        float forward = ap.getForward();
        float strafing = ap.getStrafing();

        if (forward == 0 && strafing == 0) {
            return Vec3.ZERO;
        }

        float yawRad = this.getYRot() * (float)(Math.PI / 180.0);
        double sin = Math.sin(yawRad);
        double cos = Math.cos(yawRad);
        // Rotation by yaw. Example: yaw 0 gives (strafing, 0, forward); yaw 90 gives sin 1 and cos
        // 0, so forward 1 becomes (-1, 0, 0).
        double dx = strafing * cos - forward * sin;
        double dz = forward * cos + strafing * sin;

        return new Vec3(dx, 0, dz);
    }


    @Override
    public void move(@NonNull MoverType moverType, @NonNull Vec3 movement) {
        // Position is taken before and after so the distance really moved, after collisions, is
        // known.
        Vec3 from = position();
        super.move(moverType, movement);
        // The spatial grid is told after every move so lookups of nearby bots see the new
        // position.
        tellarix.perf.BotGrid.moved(this);
        // Feed the auto-jump check with this tick's actual horizontal move.
        Vec3 to = position();
        // Auto-jump gets the real horizontal motion rather than the input, so a blocked move reads
        // as almost zero.
        Internals.get().actionPack(this).updateAutoJump((float) (to.x - from.x), (float) (to.z - from.z));
    }

    @Override
    public void updatePlayerPose() {
        // Sleeping, spectating and riding bots use the inherited pose logic unchanged.
        if (!this.isSleeping() && !this.isSpectator() && !this.isPassenger()) {
            // Flying keeps a shift-held bot standing rather than crouching.
            Pose wanted = this.isSwimming() ? Pose.SWIMMING : (this.isFallFlying() ? Pose.FALL_FLYING : (this.isAutoSpinAttack() ? Pose.SPIN_ATTACK : (this.isShiftKeyDown() && !this.getAbilities().flying ? Pose.CROUCHING : Pose.STANDING)));

            // When the wanted pose does not fit, crouching is tried and then swimming, which is
            // the smallest; if even swimming does not fit, the pose stays as it was.
            if (this.canPlayerFitWithinBlocksAndEntitiesWhen(wanted)) {
                this.setPose(wanted);
            } else if (this.canPlayerFitWithinBlocksAndEntitiesWhen(Pose.SWIMMING)) {
                this.setPose(this.canPlayerFitWithinBlocksAndEntitiesWhen(Pose.CROUCHING) ? Pose.CROUCHING : Pose.SWIMMING);
            }

        } else {
            super.updatePlayerPose();
        }
    }

    // ---- Fit probe (vanilla canPlayerFitWithinBlocksAndEntitiesWhen) -----------------------
    // Answers are memoized per pose; the memo resets once the bot has moved 0.5 blocks or
    // more, or when its slot comes due.
    private double fitX = Double.NaN, fitY, fitZ;
    /**
     * Fit answers per pose at the memo anchor. fitX starts as NaN, so the first distance check is
     * false and the memo fills on the first call.
     */
    private final EnumMap<Pose, Boolean> fitMemo = new EnumMap<>(Pose.class);
    private final tellarix.util.BrainLanes.Slot fitSlot = new tellarix.util.BrainLanes.Slot();

    /**
     * Returns a stored fit for this pose while the bot stays within 0.5 blocks of the anchor and
     * fitSlot is not due. Example: a move of 0.3 blocks gives 0.09, under 0.25, so it is reused; a
     * move of 0.6 gives 0.36, so the memo is cleared and re-anchored.
     */
    @Override
    protected boolean canPlayerFitWithinBlocksAndEntitiesWhen(@NonNull Pose pose) {
        double x = getX(), y = getY(), z = getZ();
        double mx = x - fitX, my = y - fitY, mz = z - fitZ;
        if (mx * mx + my * my + mz * mz < 0.25 && !fitSlot.due(this, 4)) {
            Boolean known = fitMemo.get(pose);
            if (known != null) return known;
        } else { fitMemo.clear(); fitX = x; fitY = y; fitZ = z; }
        boolean fits = fitsNow(pose);
        fitMemo.put(pose, fits);
        return fits;
    }

    /**
     * Tries the collision sweep first: 2 means it cannot answer and the inherited check runs; 0
     * means no block collision, and then entities and the world border must also be clear; any
     * other value means blocked.
     */
    private boolean fitsNow(Pose pose) {
        if (BotCollisionSweep.ENABLED) {
            // The box is shrunk by 1.0E-7 on each side so touching a neighbouring block flush does
            // not count as overlapping it.
            AABB box = getDimensions(pose).makeBoundingBox(position()).deflate(1.0E-7D);
            ServerLevel level = level();
            int sweep = BotCollisionSweep.sweep(level, this, box, false);
            if (sweep != 2) return sweep == 0 && noHardEntityIn(level, box)
                    && level.noBorderCollision(this, box);
        }
        return super.canPlayerFitWithinBlocksAndEntitiesWhen(pose);
    }

    private boolean noHardEntityIn(ServerLevel level, AABB box) {
        // A null result means the fast nearby-entity path cannot answer, and the level's own
        // entity collision test is used.
        List<VoxelShape> fast = tellarix.perf.NearbyOthers.collisions(level, this, box);
        if (fast == null) return level.noEntityCollision(this, box);
        // When VERIFY is on, the full level query is also run and compared with the fast result;
        // the fast result is still what is returned.
        if (tellarix.perf.NearbyOthers.VERIFY) {
            tellarix.perf.NearbyOthers.checkCollisions(this, level.getEntityCollisions(this, box), fast);
        }
        return fast.isEmpty();
    }

    /**
     * Adds amount to every scoreboard objective that tracks this stat for the bot.
     */
    public void awardStat(Stat<?> stat, int amount) {
        this.level().getScoreboard().forAllObjectives(stat, this, score -> score.add(amount));
    }

    // ---- Supporting-block probe (vanilla checkSupportingBlock) -----------------------------
    // Uses the collision sweep when it can answer, and falls back to vanilla otherwise.
    @Override
    protected void checkSupportingBlock(boolean onGround, Vec3 movement) {
        // The sweep path only runs while on the ground. A null support means the sweep cannot
        // answer, and the inherited logic takes over.
        if (onGround && BotCollisionSweep.ENABLED) {
            AABB box = getBoundingBox();
            // A slab 1.0E-6 thick just under the feet, so only blocks touching the bottom face
            // count as support.
            AABB feet = new AABB(box.minX, box.minY - 1.0E-6D, box.minZ, box.maxX, box.minY, box.maxZ);
            Optional<BlockPos> support = BotCollisionSweep.supportingBlock(level(), this, feet);
            if (support == null) { super.checkSupportingBlock(true, movement); return; }

            Internals internals = Internals.get();
            // No block underfoot the first time off-block: the slab is retried where it was before
            // this tick's horizontal move, so a bot stepping off an edge keeps the block it just
            // left.
            if (!support.isPresent() && !internals.onGroundNoBlocks(this)) {
                if (movement != null) {
                    AABB moved = feet.move(-movement.x, 0, -movement.z);
                    support = BotCollisionSweep.supportingBlock(level(), this, moved);
                    // If the sweep cannot answer for the moved slab, the level's own support
                    // search is used instead.
                    if (support == null) support = level().findSupportingBlock(this, moved);
                    this.mainSupportingBlockPos = support;
                }
            } else {
                this.mainSupportingBlockPos = support;
            }

            // Records whether the bot stands without a supporting block. If movement was null
            // above, support is still empty and mainSupportingBlockPos keeps its old value.
            internals.setOnGroundNoBlocks(this, support.isEmpty());
            return;
        }
        super.checkSupportingBlock(onGround, movement);
    }

    // ---- Suffocation test (vanilla isInWall) ------------------------------------------------
    // One reused BlockPos replaces the per-column allocations.
    @Override
    public boolean isInWall() {
        // With the sweep off the inherited test runs; sleeping and no-physics bots never
        // suffocate.
        if (!BotCollisionSweep.ENABLED) return super.isInWall();
        if (this.isSleeping() || this.noPhysics) return false;
        return isInWallNow();
    }

    private boolean isInWallNow() {
        // The test box is centred on the eyes, 0.8 of the body width across and 1.0E-6 tall; for a
        // 0.6-wide bot that is 0.48 blocks.
        float inflation = this.getBbWidth() * 0.8F;
        AABB eyes = AABB.ofSize(this.getEyePosition(), inflation, 1.0E-6D, inflation);
        int minX = Mth.floor(eyes.minX), minY = Mth.floor(eyes.minY), minZ = Mth.floor(eyes.minZ);
        int maxX = Mth.floor(eyes.maxX), maxY = Mth.floor(eyes.maxY), maxZ = Mth.floor(eyes.maxZ);
        // One mutable position is reused for every block checked.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int z = minZ; z <= maxZ; ++z) {
            for (int y = minY; y <= maxY; ++y) {
                for (int x = minX; x <= maxX; ++x) {
                    pos.set(x, y, z);
                    BlockState state = level().getBlockState(pos);
                    // A block counts only if it is solid enough to suffocate and its collision
                    // shape, moved to its place, overlaps the eye box.
                    if (!state.isAir() && state.isSuffocating(level(), pos)
                            && Shapes.joinIsNotEmpty(state.getCollisionShape(level(), pos).move(pos),
                            Shapes.create(eyes), BooleanOp.AND)) return true;
                }
            }
        }
        return false;
    }

    @Override
    public @NonNull Iterable<Entity> getIndirectPassengers() {
        // A bot with no passengers skips the inherited walk and returns a shared empty list.
        return getPassengers().isEmpty() ? Collections.emptyList() : super.getIndirectPassengers();
    }

    @Override
    public void onEquipItem(@NonNull EquipmentSlot slot, @NonNull ItemStack previous, @NonNull ItemStack stack) {
        // Equip effects are skipped while an item is in use, so raising a shield or eating is not
        // interrupted by them.
        if (isUsingItem()) return;
        super.onEquipItem(slot, previous, stack);
    }

    /**
     * Dismounts player riders first, then deals void damage of Float.MAX_VALUE; hurtServer lets
     * void damage through even in creative and spectator.
     */
    public void kill(@NonNull ServerLevel level) {
        dropPlayerRiders();
        hurtServer(level, damageSources().fellOutOfWorld(), Float.MAX_VALUE);
    }

    @Override
    public void attack(@NonNull Entity target) {
        // A weapon is made ready before the food and potion check below, so that check sees the
        // hand the hit would really use.
        if (target instanceof LivingEntity) MeleeWeaponGuard.ensureWeapon(this);
        // Never hit a living target with food or a potion in hand.
        if (target instanceof LivingEntity
                && (getMainHandItem().has(DataComponents.FOOD) || getMainHandItem().is(Items.POTION))) return;
        // No hit when a cobweb lies between bot and living target.
        if (target instanceof LivingEntity && WebDetect.webBlocksHit(this, target)) return;
        super.attack(target);
    }

    /**
     * Schedules a disconnect on the server tick loop instead of running it now, so the bot is not
     * removed in the middle of whatever called this.
     */
    public void leaveNextTick(Component reason) {
        MinecraftServer server = level().getServer();
        DisconnectionDetails details = new DisconnectionDetails(reason);
        server.schedule(new TickTask(server.getTickCount(), () -> connection.onDisconnect(details)));
    }

    /**
     * One-entry cache of the last line-of-sight answer for the current game tick.
     */
    private long losTick = -1;
    private int losTarget;
    private double losX, losY, losZ, losTx, losTy, losTz;
    private boolean losResult;

    /**
     * Reuses the last answer only within the same game tick, for the same target id, with both X,
     * Z and eye heights exactly unchanged; any change in these runs the real ray test again.
     */
    @Override
    public boolean hasLineOfSight(@NonNull Entity entity) {
        long now = level().getGameTime();
        double ey = this.getEyeY();
        double ty = entity.getEyeY();
        if (now == losTick && entity.getId() == losTarget
                && getX() == losX && ey == losY && getZ() == losZ
                && entity.getX() == losTx && ty == losTy && entity.getZ() == losTz) {
            return losResult;
        }
        boolean r = super.hasLineOfSight(entity);
        losTick = now; losTarget = entity.getId();
        losX = getX(); losY = ey; losZ = getZ();
        losTx = entity.getX(); losTy = ty; losTz = entity.getZ();
        losResult = r;
        return r;
    }

    // ---- Body-slot eviction ------------------------------------------------------------------
    // Anything in a chest, legs or feet slot that can't be worn there goes back into the
    // inventory (or is dropped if it doesn't fit). Each slot remembers the last stack it
    // accepted, so an unchanged slot costs one reference compare.
    private static final EquipmentSlot[] BODY_SLOTS = {
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET,
    };

    /**
     * Per body slot, the stack last found wearable there, compared by reference only.
     */
    private final ItemStack[] wornOk = new ItemStack[BODY_SLOTS.length];
    private AttributeInstance speedAttr;
    /**
     * Opaque per-bot state slots for other code; nothing in this class reads them.
     */
    public Object headMotionState;
    public Object lagState;

    /**
     * Moves any chest, legs or feet item whose EQUIPPABLE slot is not that slot into the
     * inventory, dropping what does not fit. Called each tick before the inherited tick.
     */
    private void evictUnwearable() {
        for (int i = 0; i < BODY_SLOTS.length; i++) {
            EquipmentSlot s = BODY_SLOTS[i];
            ItemStack st = getItemBySlot(s);
            if (st.isEmpty()) { wornOk[i] = null; continue; }
            // A replaced or new stack is a new reference, so it is checked again even if it looks
            // the same.
            if (st == wornOk[i]) continue;                 // validated at this reference already
            Equippable eq = st.get(DataComponents.EQUIPPABLE);
            if (eq != null && eq.slot() == s) { wornOk[i] = st; continue; }
            wornOk[i] = null;
            // The copy goes into the inventory; add shrinks it to what was left over, so a
            // non-empty copy after add is the part that did not fit.
            ItemStack out = st.copy();
            setItemSlot(s, ItemStack.EMPTY);
            getInventory().add(out);
            if (!out.isEmpty()) {
                McCompat.drop(this, out, false);
            }
        }
    }

    /// Ticks the current shield has been raised, or 0 while not blocking.
    public int shieldUpTicks() {
        // Counts from shieldRaisedAt while the used item blocks attacks; any other use, or none,
        // gives 0.
        if (!this.isUsingItem() || !this.getUseItem().has(DataComponents.BLOCKS_ATTACKS)) return 0;
        return (int) Math.min(Integer.MAX_VALUE, this.level().getGameTime() - shieldRaisedAt);
    }

    /**
     * The stuck-speed multiplier is non-zero only while the bot is slowed by a block it moved
     * into; a tiny threshold tests for that.
     */
    public boolean stuckInBlock() { return this.stuckSpeedMultiplier.lengthSqr() > 1.0E-7D; }

    /**
     * The bot subscribes to no debug data.
     */
    public Set<DebugSubscription<?>> debugSubscriptions() { return Set.of(); }

    @Override
    public boolean onClimbable() {
        // Flying and spectating bots never climb.
        if (getAbilities().flying || isSpectator()) return false;
        // Cheap early exit: a block that is not climbable and not a trapdoor can never make the
        // bot climb.
        BlockState in = getInBlockState();
        if (!in.is(BlockTags.CLIMBABLE) && !(in.getBlock() instanceof TrapDoorBlock)) {
            // Pin the contract: the gate may only ever return false when vanilla would too.
            if (tellarix.perf.CacheVerify.ON) tellarix.perf.CacheVerify.check("climbableReject", !super.onClimbable());
            // With CacheVerify on, the inherited result is also computed to confirm it is false
            // too; the early false is returned either way.
            return false;
        }
        return super.onClimbable();
    }

    /**
     * Generation counter kept for other code; starts at -1 and is not read here.
     */
    public int lagStateGen = -1;

    /**
     * How many blocks below the feet the lava scans look, unless a solid block stops them first.
     */
    private static final int LAVA_DROP_CHECK = 4;

    /**
     * Skips the call when the sprint speed modifier already matches: it is present when sprinting
     * is asked for, absent otherwise. A missing attribute or modifier falls through to the
     * inherited call.
     */
    @Override
    public void setSprinting(boolean sprinting) {
        // Skip the call when the sprint speed modifier already matches the requested state.
        if (sprinting == isSprinting()) {
            // The speed attribute is looked up once and kept in speedAttr.
            if (speedAttr == null) speedAttr = getAttribute(Attributes.MOVEMENT_SPEED);
            AttributeInstance speed = speedAttr;
            AttributeModifier mod = Internals.get().sprintSpeedModifier();
            if (speed != null && mod != null) {
                AttributeModifier current = speed.getModifier(mod.id());
                if (sprinting ? mod.equals(current) : current == null) return;
            }
        }
        super.setSprinting(sprinting);
    }

    @Override
    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type) {
        // The inherited sneak edge guard runs first; lava avoidance then only trims what is left.
        movement = super.maybeBackOffFromEdge(movement, type);
        // Only self-driven moves are steered; pushes, pistons and the like pass through untouched.
        if (type != MoverType.SELF && type != MoverType.PLAYER) return movement;
        // Only steer away from lava while on the ground, not rising, and not already in lava.
        if (!this.onGround() || movement.y > 0.0D || this.isInLava()) return movement;
        double x = movement.x, z = movement.z;
        // Moves shorter than 1.0E-4 blocks are ignored.
        if (x * x + z * z < 1.0E-8D) return movement;
        // The cheaper lavaNear scan gates the trimming, so the loops run only when lava is close.
        if (!lavaNear(x, z)) return movement;
        // Shave the move in small steps until it no longer ends in or over lava.
        double step = 0.05D;
        // Each axis is shaved by 0.05 at a time toward zero; below 0.05 it snaps to zero. Example:
        // x 0.12 tests 0.12, 0.07, 0.02 and then 0.
        for (; x != 0.0D && intoLava(x, 0.0D); x = Math.abs(x) < step ? 0.0D : x - Math.copySign(step, x)) {}
        for (; z != 0.0D && intoLava(0.0D, z); z = Math.abs(z) < step ? 0.0D : z - Math.copySign(step, z)) {}
        // After each axis is trimmed alone, both are trimmed together in case the diagonal still
        // ends in lava.
        for (; x != 0.0D && z != 0.0D && intoLava(x, z); x = Math.abs(x) < step ? 0.0D : x - Math.copySign(step, x),
                z = Math.abs(z) < step ? 0.0D : z - Math.copySign(step, z)) {}
        return new Vec3(x, movement.y, z);
    }

    /// True if any column under the moved box has lava between its top and LAVA_DROP_CHECK
    /// blocks below the feet, stopping at the first solid block below the feet.
    private boolean lavaNear(double dx, double dz) {
        AABB bb = getBoundingBox().move(dx, 0.0D, dz);
        ServerLevel level = level();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The 1.0E-6 offsets keep a box edge lying exactly on a block boundary from counting the
        // next block.
        int top = Mth.floor(bb.maxY - 1.0E-6D);
        int feet = Mth.floor(bb.minY + 1.0E-6D);
        int step = 1;
        for (int x = Mth.floor(bb.minX); x <= Mth.floor(bb.maxX - 1.0E-6D); x += step) {
            for (int z = Mth.floor(bb.minZ); z <= Mth.floor(bb.maxZ - 1.0E-6D); z += step) {
                // Scans down from the box top to LAVA_DROP_CHECK blocks below the feet. Example:
                // feet at y 64 scans down to y 60.
                for (int y = top; y >= feet - LAVA_DROP_CHECK; y--) {
                    BlockState st = level.getBlockState(pos.set(x, y, z));
                    if (st.getFluidState().is(FluidTags.LAVA)) return true;
                    // A solid block below the feet ends the column, since lava under it is out of
                    // reach.
                    if (y < feet && !st.getCollisionShape(level, pos).isEmpty()) break;
                }
            }
        }
        return false;
    }

    /// Skips a jump from the ground that would land the bot in lava.
    @Override
    public void jumpFromGround() {
        // Only ground jumps outside lava are checked; jumps from water or air go straight through.
        if (onGround()
                && !isInLava()
                && jumpLandsInLava()) return;
        super.jumpFromGround();
    }

    /// Simulates the jump arc (sprint boost, air input, up to 40 ticks until it comes back down)
    /// and checks whether the landing offset is in or over lava.
    private boolean jumpLandsInLava() {
        // Starts from current velocity and adds the sprint-jump boost of 0.2 along the facing.
        Vec3 v = getDeltaMovement();
        double vx = v.x, vz = v.z;
        float yaw = getYRot() * ((float) Math.PI / 180.0F);
        double sin = Mth.sin(yaw), cos = Mth.cos(yaw);
        if (isSprinting()) { vx += -sin * 0.2D; vz += cos * 0.2D; }
        // Air input is the current strafe and forward values, scaled to 0.02, or 0.026 when
        // sprinting, and rotated by yaw as in getLastClientMoveIntent.
        double ix = xxa, iz = zza;
        double in = Math.sqrt(ix * ix + iz * iz);
        double ax = 0.0D, az = 0.0D;
        if (in > 1.0E-4D) {
            double accel = (isSprinting() ? 0.026D : 0.02D) / Math.max(1.0D, in);
            ax = (ix * accel) * cos - (iz * accel) * sin;
            az = (iz * accel) * cos + (ix * accel) * sin;
        }
        // Vertical speed starts at the jump power; each tick applies gravity 0.08 and drag 0.98,
        // while horizontal speed decays by 0.91.
        double px = 0.0D, pz = 0.0D, py = 0.0D, vy = getJumpPower();
        for (int t = 0; t < 40; t++) {
            vx += ax; vz += az;
            px += vx; pz += vz; py += vy;
            // Stops at the first tick after the first where height is back to zero or below, which
            // marks the landing point.
            if (t > 0 && py <= 0.0D) break;
            vx *= 0.91D; vz *= 0.91D;
            vy = (vy - 0.08D) * 0.98D;
        }
        // A landing less than 0.1 blocks away (0.01 squared) is not checked, so jumping in place
        // always goes ahead.
        if (px * px + pz * pz < 0.01D) return false;
        // lavaNear is the cheaper gate; intoLava then decides whether there is ground to land on
        // first.
        return lavaNear(px, pz) && intoLava(px, pz);
    }

    /// True if moving by (dx, dz) puts the bot's box in lava, or over lava below its feet when
    /// there is no ground within step height under the moved box.
    private boolean intoLava(double dx, double dz) {
        AABB bb = getBoundingBox().move(dx, 0.0D, dz);
        ServerLevel level = level();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int top = Mth.floor(bb.maxY - 1.0E-6D);
        int feet = Mth.floor(bb.minY + 1.0E-6D);
        // Support means some collision within step height under the moved box; only then does lava
        // further down stop counting.
        boolean supported = !level.noCollision(this, new AABB(
                bb.minX, bb.minY - maxUpStep() - 1.0E-5D, bb.minZ, bb.maxX, bb.minY, bb.maxZ));
        int step = 1;
        for (int x = Mth.floor(bb.minX); x <= Mth.floor(bb.maxX - 1.0E-6D); x += step) {
            for (int z = Mth.floor(bb.minZ); z <= Mth.floor(bb.maxZ - 1.0E-6D); z += step) {
                for (int y = top; y >= feet - LAVA_DROP_CHECK; y--) {
                    BlockState st = level.getBlockState(pos.set(x, y, z));
                    boolean lava = st.getFluidState().is(FluidTags.LAVA);
                    // Lava at or above feet level always counts; lava below counts only when
                    // nothing underfoot holds the bot up.
                    if (lava && (y >= feet || !supported)) return true;
                    if (y < feet && !st.getCollisionShape(level, pos).isEmpty()) break;
                }
            }
        }
        return false;
    }

    /**
     * Game time at which a shield was last lowered, so a same-tick re-raise keeps its old raise
     * time.
     */
    private long shieldDroppedAt = -1;

    @Override
    public void startUsingItem(@NonNull InteractionHand hand) {
        ItemStack stack = this.getItemInHand(hand);
        // A blocking item on cooldown cannot be raised; the call is ignored.
        if (stack.has(DataComponents.BLOCKS_ATTACKS) && this.getCooldowns().isOnCooldown(stack)) return;
        // wasUsing marks the start of a new use session, the only time the sync and flag resend
        // below happen.
        boolean wasUsing = this.isUsingItem();
        // Sync equipment to viewers before the first raise of a use session.
        if (!wasUsing) EquipmentSync.syncNow(this);
        super.startUsingItem(hand);
        // Only if the inherited call really started the use.
        if (!wasUsing && this.isUsingItem()) {
            // Force-resend the living-entity flags so viewers see the item being used.
            this.entityData.set(LivingEntity.DATA_LIVING_ENTITY_FLAGS,
                    this.entityData.get(LivingEntity.DATA_LIVING_ENTITY_FLAGS), true);
            // A shield re-raised in the same tick it dropped keeps its old raise time.
            long now = this.level().getGameTime();
            // Lowering and raising a shield in the same tick is treated as one raise, so
            // shieldUpTicks keeps counting from the first raise.
            boolean carried = shieldDroppedAt == now && this.getUseItem().has(DataComponents.BLOCKS_ATTACKS);
            if (!carried) shieldRaisedAt = now;
        }
    }

    /**
     * Game time the current shield raise began; read by shieldUpTicks.
     */
    private long shieldRaisedAt;

    @Override
    public void stopUsingItem() {
        // Only shield drops are recorded; ending any other item use leaves shieldDroppedAt alone.
        if (this.isUsingItem() && this.getUseItem().has(DataComponents.BLOCKS_ATTACKS)) shieldDroppedAt = this.level().getGameTime();
        super.stopUsingItem();
    }

    /**
     * Runs the per-tick work a client would drive: periodic position resync, shield cooldown, slot
     * checks, inherited tick, corner push-out, player tick, lagged knockback and path following,
     * then movement bookkeeping.
     */
    @Override
    public void tick() {
        // Every 10 ticks, staggered per bot, re-sync the connection position and chunk tracking.
        if (this.level().getServer().getTickCount() % 10 == Math.floorMod(this.getId(), 10)) {
            // Example: a bot with id 23 resyncs on ticks where the count mod 10 is 3, which
            // spreads bots across ticks.
            this.connection.resetPosition();
            this.level().getChunkSource().move(this);
        }

        // Keeps the open menu from sending updates to the bot's connection on its own.
        containerMenu.suppressRemoteUpdates();

        // Lower a shield whose item is on cooldown.
        if (this.isUsingItem() && this.getUseItem().has(DataComponents.BLOCKS_ATTACKS)
                && this.getCooldowns().isOnCooldown(this.getUseItem())) this.stopUsingItem();
        // Body slots are cleared before the inherited tick, so armor effects never see an item in
        // the wrong slot.
        evictUnwearable();
        // Start position is taken before the inherited tick so the movement below covers
        // everything moved in this tick.
        try {
            double startX = getX();
            double startY = getY();
            double startZ = getZ();
            super.tick();
            // Pushes the bot out of blocks at the four corner points 0.35 body widths from centre,
            // as a client does when inside a block.
            if (!this.noPhysics && cornerColumnsSuffocate()) {
                this.moveTowardsClosestSpace(this.getX() - this.getBbWidth() * 0.35, this.getZ() + this.getBbWidth() * 0.35);
                this.moveTowardsClosestSpace(this.getX() - this.getBbWidth() * 0.35, this.getZ() - this.getBbWidth() * 0.35);
                this.moveTowardsClosestSpace(this.getX() + this.getBbWidth() * 0.35, this.getZ() - this.getBbWidth() * 0.35);
                this.moveTowardsClosestSpace(this.getX() + this.getBbWidth() * 0.35, this.getZ() + this.getBbWidth() * 0.35);
            }
            // doTick runs the player-side update that packets from a real client would trigger.
            doTick();
            // Lagged knockback and blasts run after this tick's physics, so their velocity applies
            // from the next move.
            processPendingKBs();
            if (pathFollower != null) {
                pathFollower.tick();
                if (pathFollower.isDone()) pathFollower = null;
            }

            // Known movement is what the bot really moved this tick. Any move above about 0.003
            // blocks (1.0E-5 squared) resets the idle timer.
            Vec3 movement = new Vec3(getX() - startX, getY() - startY, getZ() - startZ);
            setKnownMovement(movement);
            if (movement.lengthSqr() > 1.0E-5F) {
                resetLastActionTime();
            }
        } catch (NullPointerException e) {
            // Ignore
        }
    }

    /**
     * If the block column at (x, z) suffocates, finds the nearest open side and sets speed 0.1
     * toward it on that axis, leaving the other axes as they were.
     */
    private void moveTowardsClosestSpace(double x, double z) {
        BlockPos pos = BlockPos.containing(x, this.getY(), z);
        if (this.suffocatesAt(pos)) {
            double xd = x - pos.getX();
            double zd = z - pos.getZ();
            Direction dir = null;
            double closest = Double.MAX_VALUE;
            // Ties keep the first direction in this order: west, east, north, south.
            Direction[] directions = new Direction[]{Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH};

            for (Direction direction : directions) {
                double axisDistance = direction.getAxis().choose(xd, 0.0, zd);
                // Distance to the edge on that side. Example: x fraction 0.2 gives west 0.2 and
                // east 0.8, so west wins if that block is open.
                double distanceToEdge = direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0 - axisDistance : axisDistance;
                if (distanceToEdge < closest && !this.suffocatesAt(pos.relative(direction))) {
                    closest = distanceToEdge;
                    dir = direction;
                }
            }

            if (dir != null) {
                Vec3 oldMovement = this.getDeltaMovement();
                if (dir.getAxis() == Direction.Axis.X) {
                    this.setDeltaMovement(0.1 * dir.getStepX(), oldMovement.y, oldMovement.z);
                } else {
                    this.setDeltaMovement(oldMovement.x, oldMovement.y, 0.1 * dir.getStepZ());
                }
            }
        }

    }

    /**
     * Anchor, height and result of the last corner suffocation check; NaN makes the first call run
     * the check.
     */
    private double sufX = Double.NaN, sufY, sufZ, sufH;
    private boolean sufLast;
    private final tellarix.util.BrainLanes.Slot sufSlot = new tellarix.util.BrainLanes.Slot();

    private boolean cornerColumnsSuffocate() {
        double x = getX(), y = getY(), z = getZ(), h = getBbHeight();
        double mx = x - sufX, my = y - sufY, mz = z - sufZ;
        // A false result is reused while height is unchanged, the bot is within 2 blocks (distance
        // squared under 4) and sufSlot is not due. A true result is always checked again.
        if (!sufLast && h == sufH && mx * mx + my * my + mz * mz < 4.0D && !sufSlot.due(this, 4)) return false;
        sufX = x; sufY = y; sufZ = z; sufH = h;
        sufLast = cornerColumnsSuffocateNow();
        return sufLast;
    }

    private boolean cornerColumnsSuffocateNow() {
        // Area over every block column touched by points 0.35 body widths from centre, at the
        // bot's full height.
        double r = getBbWidth() * 0.35;
        AABB boundingBox = getBoundingBox();
        AABB area = new AABB(Mth.floor(getX() - r), boundingBox.minY, Mth.floor(getZ() - r),
                Mth.floor(getX() + r) + 1, boundingBox.maxY, Mth.floor(getZ() + r) + 1).deflate(1e-7);
        // Sweep result 2 means it cannot answer; otherwise 1 means a suffocating block is there.
        if (BotCollisionSweep.ENABLED) {
            int sweep = BotCollisionSweep.sweep(level(), this, area, true);
            if (sweep != 2) return sweep == 1;
        }
        return level().collidesWithSuffocatingBlock(this, area);
    }

    @Override
    protected void onAttributeUpdated(Holder<Attribute> attribute) {
        super.onAttributeUpdated(attribute);
        // When the receive range falls to 0 or below while the bot still transmits, it is tracked
        // again with the level's waypoint manager.
        if (attribute.is(Attributes.WAYPOINT_RECEIVE_RANGE) && this.isTransmittingWaypoint()) {
            if (this.getAttributes().getValue(Attributes.WAYPOINT_RECEIVE_RANGE) <= 0.0D) {
                this.level().getWaypointManager().trackWaypoint(this);
            }
        }
    }

    private boolean suffocatesAt(BlockPos pos) {
        AABB boundingBox = getBoundingBox();
        // One block column at the bot's height, shrunk by 1.0E-7 so flush neighbours do not count.
        AABB testArea = new AABB(pos.getX(), boundingBox.minY, pos.getZ(), pos.getX() + 1.0, boundingBox.maxY, pos.getZ() + 1.0).deflate(1.0E-7);
        return level().collidesWithSuffocatingBlock(this, testArea);
    }

    private void processPendingKBs() {
        // Most ticks have nothing queued and return here.
        if (laggedHits.isEmpty() && laggedBlasts.isEmpty()) return;
        // Due ticks use the server tick count, the same clock that set them.
        long now = level().getServer().getTickCount();

        runDue(laggedHits, now);
        runDue(laggedBlasts, now);
    }

    /**
     * Runs and removes every action due by now, keeping the rest in order. The index only moves
     * forward when nothing was removed, so no entry is skipped.
     */
    private static void runDue(List<Lagged> queue, long now) {
        for (int i = 0; i < queue.size(); ) {
            Lagged l = queue.get(i);
            if (l.due() <= now) { queue.remove(i); l.apply().run(); }
            else i++;
        }
    }

    /// Applies a push after the bot's simulated ping delay.
    public void pushAfterPing(Vec3 push) {
        // A zero delay applies the push at once; otherwise it is queued for processPendingKBs.
        int lag = delayTicks(2);
        if (lag > 0) laggedBlasts.add(new Lagged(level().getServer().getTickCount() + lag, () -> super.push(push)));
        else super.push(push);
    }

    @Override
    protected void markHurt() {
        // Don't send velocity to the client
    }

    @Override
    protected void vexKnockback(double strength, double x, double z) {
        // Knockback is ignored entirely while the invulnerable ability is set.
        if (getAbilities().invulnerable) return; // Creative/spectator ignore knockback
        // Arrives after the bot's ping; an active follower recalculates there.
        scaledKnockback(strength, x, z, 1.0);
    }

    /// Knockback with a scaled horizontal part, delayed by the bot's simulated ping.
    private void scaledKnockback(double strength, double x, double z, double horizontalScale) {
        // Same ping delay as pushAfterPing; a zero delay applies at once.
        int delayTicks = delayTicks(2);
        if (delayTicks <= 0) {
            applyKnockbackWithScale(strength, x, z, horizontalScale);
        } else {
            laggedHits.add(new Lagged(level().getServer().getTickCount() + delayTicks,
                    () -> applyKnockbackWithScale(strength, x, z, horizontalScale)));
        }

        if (pathFollower != null && !pathFollower.isDone()) pathFollower.recalcPath();
    }

    /// Vanilla LivingEntity#knockback math (horizontal -> x/2 - dx, vertical -> min(0.4, y/2 + v))
    /// with the horizontal component scaled for a blocked (partial) knockback.
    private void applyKnockbackWithScale(double strength, double x, double z, double horizontalScale) {
        // A scale of 1 or more is full knockback and uses the inherited path.
        if (horizontalScale >= 1.0) {
            superKnockback(strength, x, z); // full knockback -> normal path
            return;
        }
        // Example: strength 0.4 with resistance 0.5 becomes 0.2; full resistance makes it 0 and
        // the method returns.
        strength *= (1.0 - this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (strength <= 0.0) return;
        this.needsSync = true;

        // A zero direction would normalize to nothing, so a random tiny direction is picked until
        // it is long enough.
        while (x * x + z * z < 1.0E-5F) {
            x = (this.random.nextDouble() - this.random.nextDouble()) * 0.01;
            z = (this.random.nextDouble() - this.random.nextDouble()) * 0.01;
        }

        Vec3 dir = new Vec3(x, 0, z).normalize().scale(strength * horizontalScale);
        Vec3 vel = this.getDeltaMovement();
        // Old velocity is halved and the scaled push taken off it; vertical speed only changes on
        // the ground, capped at 0.4.
        this.setDeltaMovement(vel.x / 2 - dir.x,
                this.onGround() ? Math.min(0.4, vel.y / 2 + strength) : vel.y,
                vel.z / 2 - dir.z);
    }

    // Converts the simulated ping into a tick delay.
    public int delayTicks(int p2tMultiplier) {
        // The ping is split into whole steps of 25. Example: ping 100 with multiplier 2 gives
        // remainder 0 and returns 4; ping 60 gives remainder 10 and returns 3 when the random pick
        // 0 to 24 is below 10, else 2.
        int pingToTicks = 25;
        int remainder = ping % pingToTicks;
        if (remainder == 0) return ping / pingToTicks;

        // Add a small random chance to add a tick using the remainder so that players don't see all the acks on a particular ping tick
        int random = java.util.concurrent.ThreadLocalRandom.current().nextInt(pingToTicks);
        return (random < remainder) ? ping / pingToTicks + 1 : ping / pingToTicks;
    }

    /**
     * Read once from a JVM system property; when set, refused damage is logged with the reasons.
     */
    private static final boolean DEBUG_HURT = Boolean.getBoolean("tellarix.debugHurt");

    @Override
    public boolean hurtServer(@NonNull ServerLevel serverLevel, @NonNull DamageSource damageSource, float amount) {
        // Creative and spectator bots take only void damage; every other source returns false
        // here.
        if ((gameMode.getGameModeForPlayer() != GameType.CREATIVE && gameMode.getGameModeForPlayer() != GameType.SPECTATOR)
                || damageSource == level().damageSources().fellOutOfWorld()) {
            // Thrown item projectiles other than potions do no damage to bots.
            if (damageSource.getDirectEntity() instanceof ThrowableItemProjectile && !(damageSource.getDirectEntity() instanceof AbstractThrownPotion)) {
                return false;
            }
            // isInvulnerableTo also covers the dimension-change immunity added below.
            if (this.isInvulnerableTo(serverLevel, damageSource)) {
                if (DEBUG_HURT) TellaRix.LOGGER.info("[TellaRix-hurt] {} refused {}: changingDimension={} clientLoaded={} creativeOrSpectator={} invulnerableFlag={}",
                        this.getScoreboardName(), damageSource.getMsgId(), this.isChangingDimension(),
                        this.connection.hasClientLoaded(), (this.isCreative() || this.isSpectator()), this.isInvulnerable());
                return false;
            }

            if (this.isDeadOrDying()) return false;
            // Fire damage is refused outright under fire resistance.
            if (damageSource.is(DamageTypeTags.IS_FIRE) && this.hasEffect(MobEffects.FIRE_RESISTANCE)) return false;

            if (damageSource.is(DamageTypeTags.IS_EXPLOSION)) {
                // Explosions go straight to super.hurtServer.
                float hpBefore = statsHpBefore(damageSource);
                // Explosions skip the sleep check and path recalculation; damage stats are not
                // counted for them under the Fabric loader.
                boolean hurt = super.hurtServer(serverLevel, damageSource, amount);
                if (!"Fabric".equals(Platform.get().loaderName())) statsDamageDealt(hpBefore);
                return hurt;
            }

            // A sleeping bot wakes before taking damage.
            if (this.isSleeping()) this.stopSleeping();

            float hpBefore = statsHpBefore(damageSource);
            boolean hurt = vexHurtServer(serverLevel, damageSource, amount);
            // Under the Fabric loader the LivingEntityMixin hurtServer hooks count this hit.
            if (!"Fabric".equals(Platform.get().loaderName())) statsDamageDealt(hpBefore);
            // After any damage that reaches here, the path follower is asked to recalculate.
            if (pathFollower != null) pathFollower.requestRecalc();
            return hurt;
        }
        return false;
    }

    /// Pre-damage total HP for "Damage Dealt", or -1 when not needed.
    private float statsHpBefore(DamageSource damageSource) {
        // Health plus absorption before the hit, only when stats are on and the damage came from
        // another BotPlayer; -1 means do not count.
        return (tellarix.stats.Stats.enabled()
                && (damageSource.getEntity() instanceof BotPlayer) && damageSource.getEntity() != this)
                ? this.getHealth() + this.getAbsorptionAmount() : -1F;
    }

    /// Credits "Damage Dealt" from the just-finished hit. Only when the attacker is another BotPlayer.
    private void statsDamageDealt(float hpBefore) {
        if (hpBefore < 0) return;
        // Example: 20 health and 4 absorption before, 15 health and 0 absorption after gives 9
        // credited.
        float lost = hpBefore - this.getHealth() - this.getAbsorptionAmount();
        if (lost > 0) tellarix.stats.Stats.add("damage_dealt", Math.round(lost));
    }

    /// Dismounts the bot from a player it rides, and any players riding it.
    private void dropPlayerRiders() {
        // Only players are dismounted; a non-player vehicle or passenger is left alone.
        if (this.getVehicle() instanceof Player) this.stopRiding();
        this.getIndirectPassengers().forEach(e -> { if (e instanceof Player) e.stopRiding(); });
    }

    @Override
    public void die(@NonNull DamageSource cause) {
        // Player riders are dropped before the inherited death logic runs.
        dropPlayerRiders();
        super.die(cause);
        MinecraftServer server = Objects.requireNonNull(this.level().getServer());
        // Settings are keyed on the bot's real name, not its nick.
        String name = tellarix.nick.NickManager.realName(this);

        // botleaveondeath on: the bot leaves on death like a real player;
        // off: it respawns in place.
        if (new EffectiveSettings(name).botLeaveOnDeath()) {
            // Tracking is released now; the actual removal waits one tick so the current death
            // handling finishes first.
            BotManager.releaseTrackedBot(server, name);
            server.schedule(new TickTask(server.getTickCount() + 1, () -> {
                try {
                    // If the bot already left the player list by then, nothing is sent.
                    if (!server.getPlayerList().getPlayers().contains(this)) return;
                    server.getPlayerList().broadcastSystemMessage(Component.translatable("multiplayer.player.left", this.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
                    // Removing it from the player list disconnects the bot like a real player
                    // leaving, after the usual yellow left message.
                    server.getPlayerList().remove(this);
                } catch (Throwable t) {
                    TellaRix.LOGGER.warn("[TellaRix] Error removing dead bot '{}': {}", name, t.getMessage());
                }
            }));
        } else {
            // Next tick: reset the bot and move it back to its spawn.
            server.schedule(new TickTask(server.getTickCount() + 1, () -> {
                try { reviveInPlace(); }
                catch (Throwable t) { TellaRix.LOGGER.warn("[TellaRix] Could not revive bot '{}': {}", getGameProfile().name(), t.getMessage()); }
            }));
        }
    }

    /// Respawn the bot with a full reset (health, food, experience, effects).
    private void reviveInPlace() {
        // Resets the state a real respawn would reset, but keeps the same entity instead of making
        // a new player.
        setHealth(getMaxHealth());
        // New food data resets hunger and saturation.
        foodData = new net.minecraft.world.food.FoodData();
        setExperienceLevels(0);
        setExperiencePoints(0);
        removeAllEffects();
        setRemainingFireTicks(0);
        resetFallDistance();
        setDeltaMovement(Vec3.ZERO);
        setAirSupply(getMaxAirSupply());
        setAbsorptionAmount(0);
        deathTime = 0;
        hurtTime = 0;
        hurtDuration = 0;
        // The inherited death may have marked the entity removed; that is undone so it keeps
        // ticking.
        if(isRemoved()) unsetRemoved();
        stopRiding();
        // Ends the wait for a respawn that death started, since this revive replaces it.
        Internals.get().clearRespawnWait(this);
        // Returns without moving if the bot is not in a server level.
        ServerLevel level = level() instanceof ServerLevel sl ? sl : null;
        if (level == null) return;
        MinecraftServer server = level.getServer();
        // Respawn in the spawn dimension when it is known and loaded.
        if (spawnPos != null && spawnDimension != null) {
            // An unloaded spawn dimension leaves the bot in its current level.
            ServerLevel spawnLevel = server.getLevel(spawnDimension);
            if (spawnLevel != null) level = spawnLevel;
        }
        Vec3 where = spawnPosOrCurrent(level);
        // Keeps the current facing, not the facing it spawned with.
        teleportTo(level, where.x, where.y, where.z, Set.of(), getYRot(), getXRot(), true);
        // Send the new position to players who already track the bot.
        server.getPlayerList().broadcastAll(ClientboundEntityPositionSyncPacket.of(this), level.dimension());
        // Viewers are also made to re-spawn the entity so they drop its death animation.
        ViewerRefresh.respawnForViewers(this);
        if (pathFollower != null) pathFollower.requestRecalc();
        TellaRix.LOGGER.info("[TellaRix] '{}' respawned in place (botleaveondeath off).", getGameProfile().name());
    }

    /// The stored spawn position, or the current position if there is none.
    private Vec3 spawnPosOrCurrent(ServerLevel level) {
        // The level argument is not used; when there is no stored spawn the bot stays where it is.
        return spawnPos != null ? spawnPos : this.position();
    }

    public @NonNull String getIpAddress() {
        return "127.0.0.1";
    }

    public boolean allowsListing() {
        return true;
    }

    /**
     * Immune to everything but ender pearl damage while changing dimension, since it cannot be hit
     * during that step.
     */
    @Override
    public boolean isInvulnerableTo(@NonNull ServerLevel serverLevel, @NonNull DamageSource damageSource) {
        // Immune while changing dimension, except to ender pearl damage.
        if (this.isChangingDimension() && !damageSource.is(DamageTypes.ENDER_PEARL)) return true;
        return super.isInvulnerableTo(serverLevel, damageSource);
    }

    public void showEndCredits() {
        // Bots don't watch the credits; just mark them as seen.
        this.seenCredits = true;
    }

    /**
     * After an end-portal win the bot sends itself the respawn command a client would send after
     * the credits. The player returned is the connection's current player, which may be a new one
     * after that respawn.
     */
    @Override
    public ServerPlayer teleport(@NonNull TeleportTransition transition) {
        super.teleport(transition);
        if (this.wonGame) {
            this.connection.handleClientCommand(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
        }

        ServerPlayer current = this.connection.player;

        // Confirms the dimension change at once instead of waiting for a client.
        if (current.isChangingDimension())  current.hasChangedDimension();

        return current;
    }

    @Override
    public void addAdditionalSaveData(@NonNull ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Also marks the save as a bot's, which hasNonBotPlayerData uses to tell bot saves from
        // real players' saves.
        output.putInt("botPlayerPing", this.ping);
    }

    @Override
    public void readAdditionalSaveData(@NonNull ValueInput input) {
        super.readAdditionalSaveData(input);
        // Saves without the tag load with ping 0.
        this.ping = input.getIntOr("botPlayerPing", 0);
    }

    /**
     * Disables this bot's shield when the hitter's item disables blocking, and records the tick.
     * Needs both a positive disable time and a held blocking item.
     */
    @Override
    protected void vexBlockUsingItem(ServerLevel serverLevel, LivingEntity attacker) {
        ItemStack itemStack = this.getItemBlockingWith();
        BlocksAttacks blocksAttacks = itemStack != null ? itemStack.get(DataComponents.BLOCKS_ATTACKS) : null;
        float secondsToDisable = attacker.getSecondsToDisableBlocking();
        if (secondsToDisable > 0.0F && blocksAttacks != null) {
            Internals.get().disableBlocking(blocksAttacks, serverLevel, this, secondsToDisable, itemStack, attacker);
            shieldDisabledTick = serverLevel.getServer().getTickCount();
        }
    }
}
