/*
 * Remembers the skins fetched for bot names (the textures property, kept in tellarix_skins.json),
 * puts them on later spawns of the same name without fetching again, and re-dresses a bot that
 * joined without a skin once a skin for its name is remembered. Runs on the server thread.
 */
package tellarix.fakeplayer.bot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.platform.Platform;

/**
 * All state is static and shared by every bot on the server; both maps are keyed by the lowercased
 * name, so "Bot1" and "bot1" share one skin and one waiting slot, and the file is read lazily by
 * the first has, names or remember call.
 */
public final class LateSkins {
    /** Lowercased bot name to {value, signature} of its textures property. */
    private static final Map<String, String[]> SKINS = new ConcurrentHashMap<>();
    /** Bots in the world that joined without a skin, by lowercased name. */
    private static final Map<String, BotPlayer> WAITING = new ConcurrentHashMap<>();
    /**
     * Set before the file is read, so a missing or unreadable file is tried only once; the map
     * then holds only what is remembered afterwards, and the next save writes just that.
     */
    private static boolean loaded;

    private LateSkins() {}

    public static boolean has(String username) {
        load();
        return SKINS.containsKey(key(username));
    }

    /** Names with a remembered skin, sorted. */
    public static List<String> names() {
        load();
        List<String> out = new ArrayList<>(SKINS.keySet());
        out.sort(null);
        return out;
    }

    /**
     * A fetched profile without a textures property stores nothing and leaves any waiting bot
     * waiting; otherwise the whole file is rewritten, and the waiting entry is removed, so a bot
     * is dressed at most once by this path.
     */
    public static void remember(String botName, GameProfile fetched) {
        Property textures = textures(fetched);
        if (textures == null) return;
        load();
        SKINS.put(key(botName), new String[]{textures.value(), textures.signature()});
        save();
        BotPlayer bot = WAITING.remove(key(botName));
        if (bot != null && !bot.isRemoved()) bot.wearTextures(textures.value(), textures.signature());
    }

    /**
     * A profile that already carries textures comes back unchanged; because has() loads first and
     * this class only ever adds entries, the get below finds the skin whenever has() returned
     * true.
     */
    public static GameProfile withRemembered(GameProfile profile) {
        if (textures(profile) != null || !has(profile.name())) return profile;
        String[] skin = SKINS.get(key(profile.name()));
        return BotPlayer.withTextures(profile, skin[0], skin[1]);
    }

    /**
     * Removed bots are pruned on every join; a bot with no textures either wears the remembered
     * skin now or waits, and a later bot with the same name replaces an earlier waiting one.
     */
    public static void joined(MinecraftServer server, BotPlayer bot) {
        WAITING.values().removeIf(BotPlayer::isRemoved);
        if (textures(bot.getGameProfile()) != null) return;
        String[] skin = has(bot.getGameProfile().name()) ? SKINS.get(key(bot.getGameProfile().name())) : null;
        if (skin != null) bot.wearTextures(skin[0], skin[1]);
        else WAITING.put(key(bot.getGameProfile().name()), bot);
    }

    /**
     * Only the first textures property counts; a null profile or one without textures gives null.
     */
    private static Property textures(GameProfile profile) {
        if (profile == null) return null;
        for (Property p : profile.properties().get("textures")) return p;
        return null;
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static Path file() {
        return Platform.get().configDir().resolve("tellarix_skins.json");
    }

    /**
     * A stored entry without a signature is kept with a null signature; an entry that fails to
     * parse ends the loop, keeping the entries read before it.
     */
    private static synchronized void load() {
        if (loaded) return;
        loaded = true;
        try {
            if (!Files.isRegularFile(file())) return;
            JsonObject o = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonObject s = e.getValue().getAsJsonObject();
                SKINS.put(e.getKey(), new String[]{s.get("value").getAsString(),
                        s.has("signature") ? s.get("signature").getAsString() : null});
            }
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not read tellarix_skins.json: {}", e.toString());
        }
    }

    /**
     * Every remembered skin is written each time, leaving out the signature when it is null, which
     * is the shape load reads back.
     */
    private static synchronized void save() {
        JsonObject o = new JsonObject();
        SKINS.forEach((name, skin) -> {
            JsonObject s = new JsonObject();
            s.addProperty("value", skin[0]);
            if (skin[1] != null) s.addProperty("signature", skin[1]);
            o.add(name, s);
        });
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), o.toString());
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not write tellarix_skins.json: {}", e.toString());
        }
    }
}
