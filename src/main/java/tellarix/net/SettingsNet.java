/*
 * Server side of the settings panel: builds the snapshot for the global settings or a team's, sends
 * it to players whose client has the mod, and applies the clicks that come back.
 */
package tellarix.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import tellarix.BotSettings;
import tellarix.TellaRixCommands;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.platform.Internals;

public final class SettingsNet {
    private SettingsNet() {
    }

    /** /tellarix settings. */
    public static void sendGlobal(ServerPlayer player) {
        send(player, "");
    }

    /** /tellarix team <team>. */
    public static void sendTeam(ServerPlayer player, String team) {
        send(player, team);
    }

    /**
     * Flips the clicked setting for the click's scope, or with reset puts a team's row back to
     * following the global value; then saves and sends the fresh snapshot back.
     */
    public static void click(ServerPlayer player, SettingsClick click) {
        // The same operator rights the /tellarix commands that open the screen ask for.
        if (!TellaRixCommands.allowed(player.createCommandSourceStack())) return;
        String key = click.key();
        String team = click.team();
        if (!(team.isEmpty() ? BotSettings.KEYS : BotSettings.TEAM_KEYS).contains(key)) return;
        if (team.isEmpty()) {
            BotSettings.set(key, !BotSettings.get(key));
            // Bots read the locator setting only when built, so the ones already in the world are updated here.
            if (key.equals("botlocatorbar")) {
                for (ServerPlayer p : player.level().getServer().getPlayerList().getPlayers()) {
                    if (p instanceof BotPlayer) BotPlayer.applyLocatorBar(p);
                }
            }
        } else if (click.reset()) {
            BotSettings.setTeam(team, key, null);
        } else {
            BotSettings.setTeam(team, key, !BotSettings.forTeam(team, key));
        }
        BotSettings.save();
        send(player, team);
    }

    private static void send(ServerPlayer player, String team) {
        if (!Internals.get().hasSettingsClient(player)) {
            player.sendSystemMessage(Component.literal("[TellaRix] Install the TellaRix client mod to use the settings screen."));
            return;
        }
        Internals.get().sendSettings(player, snapshot(team));
    }

    private static SettingsSnapshot snapshot(String team) {
        List<SettingsSnapshot.Row> rows = new ArrayList<>();
        for (String key : team.isEmpty() ? BotSettings.KEYS : BotSettings.TEAM_KEYS) {
            Boolean own = team.isEmpty() ? null : BotSettings.teamValue(team, key);
            rows.add(new SettingsSnapshot.Row(key, own != null ? own : BotSettings.get(key), own != null));
        }
        return new SettingsSnapshot(team, List.copyOf(rows));
    }
}
