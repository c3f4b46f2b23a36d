/*
 * Decides when to show the mod warning and remembers which mods were acknowledged. Joining a
 * singleplayer world compares ModWarningScan's list with the ids saved in the config file and, if
 * any are new, sets a pending flag. The end-of-tick handler then waits until
 * ModWarningScreen.canShow allows it, clears the flag and builds the texts in the client's
 * language. Pressing the button writes the ids of every listed mod to the file, replacing what was
 * there. The flag is the only state shared between the connection and tick callbacks, and it is
 * volatile so that a write from one is seen by the other.
 */
package tellarix.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import tellarix.TellaRix;
import tellarix.i18n.VexLang;
import tellarix.i18n.VexText;

/**
 * Shows a warning when the player is in a singleplayer world alongside a mod that
 * is not one of TellaRix's own and touches TellaRix. Once acknowledged, the mods'
 * ids are saved to a config file and the warning is not shown for them again.
 *
 * <p>This is advice, not a prohibition. Nothing here blocks, disables, reports,
 * or otherwise restricts anything.</p>
 */
public final class ModWarning {

    /**
     * Resolved against the loader's config directory in file().
     */
    private static final String FILE = "tellarix_modwarning.json";

    /** Set on join, acted on from the client tick once no other screen is up. */
    private static volatile boolean pending;

    private ModWarning() {
    }

    /**
     * Call this once during client setup, because each call registers every handler again.
     */
    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, packetSender, client) -> {
            try {
                // Singleplayer only.
                if (client.hasSingleplayerServer() && hasUnacknowledged()) {
                    // This only flags the warning; nothing is opened from inside the join
                    // callback.
                    pending = true;
                }
            } catch (Throwable t) {
                TellaRix.LOGGER.warn("[TellaRix] mod warning: could not check the mod list", t);
            }
        });

        // A warning not yet shown is dropped on leaving the world.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> pending = false);

        // Waits until the warning can be shown (see ModWarningScreen.canShow).
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The flag is cleared before showing, so a failure to open the screen is not retried
            // on every tick.
            if (!pending || !ModWarningScreen.canShow(client)) return;
            pending = false;
            try {
                show(client);
            } catch (Throwable t) {
                TellaRix.LOGGER.warn("[TellaRix] mod warning: could not open the screen", t);
            }
        });
    }

    /** True if anything TellaRix-touching has not been acknowledged yet. */
    private static boolean hasUnacknowledged() {
        List<ModWarningScan.Found> mods = ModWarningScan.found();
        if (mods.isEmpty()) return false;
        Set<String> seen = acknowledged();
        // One new id is enough, so adding a mod after acknowledging others shows the warning
        // again, listing all of them.
        return mods.stream().anyMatch(m -> !seen.contains(m.id()));
    }

    private static void show(Minecraft client) {
        List<ModWarningScan.Found> mods = ModWarningScan.found();
        // Every found mod is named in the message, including ones already acknowledged.
        String names = mods.stream().map(ModWarningScan.Found::name).collect(Collectors.joining(", "));
        String lang = clientLanguage(client);
        Component title = VexLang.callIn(lang, () -> VexText.literal("Warning"))
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        Component message = VexLang.callIn(lang, () -> VexText
                .literal("You have " + names + " installed, which could affect TellaRix's gameplay."));
        Component button = VexLang.callIn(lang, () -> VexText.literal("I understand"));

        // Acknowledging saves the same list that was shown, not a fresh scan.
        ModWarningScreen.show(title, message, button, () -> acknowledge(mods));
    }

    /** The client's language, or English if it cannot be read. */
    private static String clientLanguage(Minecraft client) {
        try {
            // Any throwable here falls back to English.
            return VexLang.fromClient(client.getLanguageManager().getSelected());
        } catch (Throwable t) {
            return "en";
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE);
    }

    private static Set<String> acknowledged() {
        Set<String> out = new HashSet<>();
        try {
            Path path = file();
            // No file yet means nothing has been acknowledged.
            if (!Files.isRegularFile(path)) return out;
            JsonObject root = new Gson().fromJson(Files.readString(path), JsonObject.class);
            // The file must be a JSON object with an acknowledged array. Anything else counts as
            // an empty set rather than an error.
            if (root != null && root.has("acknowledged") && root.get("acknowledged").isJsonArray()) {
                for (JsonElement element : root.getAsJsonArray("acknowledged")) {
                    // An element that is not a plain value throws here; the exception is caught
                    // below and the ids read so far are kept.
                    out.add(element.getAsString());
                }
            }
        } catch (Exception e) {
            // A read failure is logged and treated as no acknowledgements, so the warning may show
            // again.
            TellaRix.LOGGER.warn("[TellaRix] mod warning: could not read {}: {}", FILE, e.toString());
        }
        return out;
    }

    private static void acknowledge(List<ModWarningScan.Found> mods) {
        JsonArray ids = new JsonArray();
        // The file is rewritten with only the mods shown now, so ids saved earlier that are no
        // longer found are dropped.
        mods.forEach(m -> ids.add(m.id()));
        JsonObject root = new JsonObject();
        root.add("acknowledged", ids);
        try {
            Path path = file();
            // Creates the config directory when it is missing, since writeString needs the parent
            // to exist.
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            // Losing the acknowledgement just means asking again next world: not worth
            // crashing the client over.
            TellaRix.LOGGER.warn("[TellaRix] mod warning: could not save {}: {}", FILE, e.toString());
        }
    }
}
