/*
 * The bot settings: four global switches read straight from the static fields, and per-team
 * overrides kept beside them. Both are loaded from and saved to tellarix_settings.json in the config
 * folder; a missing or unreadable file leaves the defaults and logs.
 */
package tellarix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import tellarix.platform.Platform;

public final class BotSettings {
    /** Bots get the normal container sync (and so advancements). */
    public static boolean botAdvancements = false;
    /** Bots show on the locator bar. */
    public static boolean botLocatorBar = true;
    /** A bot that dies leaves like a real player instead of respawning in place. */
    public static boolean botLeaveOnDeath = false;
    /** Fight statistics are counted. */
    public static boolean stats = true;

    /** The setting keys, in the order they are listed. */
    public static final List<String> KEYS = List.of("botadvancements", "botlocatorbar", "botleaveondeath", "stats");
    /** The keys a team can override: those read per bot through EffectiveSettings. */
    public static final List<String> TEAM_KEYS = List.of("botleaveondeath");

    /** Team name (any case) to the settings that team overrides. */
    private static final Map<String, Map<String, Boolean>> TEAMS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private BotSettings() {
    }

    public static boolean get(String key) {
        return switch (key) {
            case "botadvancements" -> botAdvancements;
            case "botlocatorbar" -> botLocatorBar;
            case "botleaveondeath" -> botLeaveOnDeath;
            case "stats" -> stats;
            default -> throw new IllegalArgumentException("unknown setting " + key);
        };
    }

    public static void set(String key, boolean value) {
        switch (key) {
            case "botadvancements" -> botAdvancements = value;
            case "botlocatorbar" -> botLocatorBar = value;
            case "botleaveondeath" -> botLeaveOnDeath = value;
            case "stats" -> stats = value;
            default -> throw new IllegalArgumentException("unknown setting " + key);
        }
    }

    /** The team's own value for the key, or null when the team follows the global one. */
    public static synchronized Boolean teamValue(String team, String key) {
        Map<String, Boolean> m = TEAMS.get(team);
        return m == null ? null : m.get(key);
    }

    /** The value in force for the team: its own one where it set one, else the global one. */
    public static boolean forTeam(String team, String key) {
        Boolean own = teamValue(team, key);
        return own != null ? own : get(key);
    }

    /** Sets the team's own value; null puts the team back to following the global one. */
    public static synchronized void setTeam(String team, String key, Boolean value) {
        if (value != null) {
            TEAMS.computeIfAbsent(team, t -> new LinkedHashMap<>()).put(key, value);
            return;
        }
        Map<String, Boolean> m = TEAMS.get(team);
        if (m == null) return;
        m.remove(key);
        if (m.isEmpty()) TEAMS.remove(team);
    }

    private static Path file() {
        return Platform.get().configDir().resolve("tellarix_settings.json");
    }

    /** Format: each key to its global value, plus "teams": team name to its overridden keys. */
    public static synchronized void load() {
        try {
            Path f = file();
            if (!Files.isRegularFile(f)) return;
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            for (String key : KEYS) {
                if (o.has(key)) set(key, o.get(key).getAsBoolean());
            }
            TEAMS.clear();
            if (o.has("teams")) {
                for (Map.Entry<String, JsonElement> t : o.getAsJsonObject("teams").entrySet()) {
                    for (Map.Entry<String, JsonElement> e : t.getValue().getAsJsonObject().entrySet()) {
                        if (TEAM_KEYS.contains(e.getKey())) setTeam(t.getKey(), e.getKey(), e.getValue().getAsBoolean());
                    }
                }
            }
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not read tellarix_settings.json, using defaults: {}", e.toString());
        }
    }

    public static synchronized void save() {
        try {
            JsonObject o = new JsonObject();
            for (String key : KEYS) o.addProperty(key, get(key));
            JsonObject teams = new JsonObject();
            TEAMS.forEach((team, m) -> {
                JsonObject t = new JsonObject();
                m.forEach(t::addProperty);
                teams.add(team, t);
            });
            o.add("teams", teams);
            Path f = file();
            Files.createDirectories(f.getParent());
            Files.writeString(f, o.toString());
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not write tellarix_settings.json: {}", e.toString());
        }
    }
}
