/*
 * Tells a joining operator when this TellaRix version differs from the one that last ran on this
 * server, then records this version in tellarix_version.json in the config folder, so the notice
 * comes once per change. The first run only records.
 */
package tellarix.update;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import tellarix.TellaRix;
import tellarix.platform.Platform;

public final class UpdateNotice {
    private UpdateNotice() {
    }

    public static void join(ServerPlayer player, MinecraftServer server) {
        if (!server.getPlayerList().isOp(player.nameAndId())) return;
        String now = Platform.get().modVersion();
        Path f = Platform.get().configDir().resolve("tellarix_version.json");
        String last = null;
        try {
            if (Files.isRegularFile(f)) {
                JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
                if (o.has("version")) last = o.get("version").getAsString();
            }
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not read tellarix_version.json: {}", e.toString());
        }
        if (now.equals(last)) return;
        if (last != null) {
            player.sendSystemMessage(Component.literal("[TellaRix] Updated from " + last + " to " + now + "."));
        }
        try {
            JsonObject o = new JsonObject();
            o.addProperty("version", now);
            Files.createDirectories(f.getParent());
            Files.writeString(f, o.toString());
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not write tellarix_version.json: {}", e.toString());
        }
    }
}
