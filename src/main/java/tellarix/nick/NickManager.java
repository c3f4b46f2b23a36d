/*
 * Bot nicknames: a nicked bot shows another name and skin (its profile changes), while settings,
 * teams and orders stay keyed on the name it spawned with.
 */
package tellarix.nick;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.LateSkins;
import tellarix.platform.Internals;
import tellarix.util.ViewerRefresh;

public final class NickManager {
    /** Shown name to real name, for nicked bots only. */
    private static final Map<String, String> REAL = new ConcurrentHashMap<>();

    private NickManager() {
    }

    public static String realName(ServerPlayer player) {
        String shown = player.getGameProfile().name();
        return REAL.getOrDefault(shown, shown);
    }

    /**
     * Shows the bot as nick wearing skin's skin: a remembered skin is put on at once, any other is
     * fetched for that account name.
     */
    public static void nick(BotPlayer bot, String nick, String skin) {
        GameProfile old = bot.getGameProfile();
        String real = realName(bot);
        REAL.remove(old.name());
        if (!nick.equals(real)) REAL.put(nick, real);
        boolean remembered = LateSkins.has(skin);
        GameProfile dressed = remembered ? LateSkins.withRemembered(new GameProfile(old.id(), skin)) : old;
        Internals.get().setGameProfile(bot, new GameProfile(old.id(), nick, dressed.properties()));
        // Clients take names and skins from the tab-list entry, so it is sent again and viewers re-spawn the bot.
        PlayerList list = bot.level().getServer().getPlayerList();
        list.broadcastAll(new ClientboundPlayerInfoRemovePacket(List.of(bot.getUUID())));
        list.broadcastAll(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(bot)));
        ViewerRefresh.respawnForViewers(bot);
        if (!remembered) bot.forceLoadSkin(skin);
    }
}
