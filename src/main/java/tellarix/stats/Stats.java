/*
 * Fight statistics: named counters, counted only while the stats setting is on, kept in
 * tellarix_stats.json in the config folder. Changes are written from the server tick at most
 * once every five seconds.
 */
package tellarix.stats;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import tellarix.BotSettings;
import tellarix.TellaRix;
import tellarix.platform.Platform;

public final class Stats {
    private static final Map<String, Long> COUNTS = new TreeMap<>();
    private static boolean dirty;
    private static long savedAt;

    private Stats() {
    }

    public static boolean enabled() {
        return BotSettings.stats;
    }

    public static void inc(String key) {
        add(key, 1);
    }

    public static synchronized void add(String key, long amount) {
        COUNTS.merge(key, amount, Long::sum);
        dirty = true;
    }

    /** A kill by a bot: of another bot, of a real player, or (both false) of a mob. */
    public static void kill(boolean victimIsBot, boolean victimIsPlayer) {
        inc(victimIsBot ? "kills_bots" : victimIsPlayer ? "kills_players" : "kills_mobs");
    }

    public static synchronized long get(String key) {
        return COUNTS.getOrDefault(key, 0L);
    }

    private static Path file() {
        return Platform.get().configDir().resolve("tellarix_stats.json");
    }

    public static synchronized void load() {
        try {
            Path f = file();
            if (!Files.isRegularFile(f)) return;
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) COUNTS.put(e.getKey(), e.getValue().getAsLong());
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not read tellarix_stats.json: {}", e.toString());
        }
    }

    /** Writes the counters when they changed and five seconds passed since the last write. */
    public static synchronized void tick() {
        long now = System.currentTimeMillis();
        if (!dirty || now - savedAt < 5000L) return;
        savedAt = now;
        dirty = false;
        try {
            JsonObject o = new JsonObject();
            COUNTS.forEach(o::addProperty);
            Path f = file();
            Files.createDirectories(f.getParent());
            Files.writeString(f, o.toString());
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not write tellarix_stats.json: {}", e.toString());
        }
    }
}
