/*
 * Loader-independent startup: loads the saved settings, kits and stats, registers the /tellarix
 * commands and runs the bots' per-tick work at the end of every server tick.
 */
package tellarix;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import tellarix.bot.BotManager;
import tellarix.bot.Kits;
import tellarix.stats.Stats;

public final class TellaRixCore {
    private TellaRixCore() {
    }

    public static void init() {
        BotSettings.load();
        Kits.load();
        Stats.load();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                TellaRixCommands.register(dispatcher));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            BotManager.tick(server);
            Stats.tick();
        });
    }
}
