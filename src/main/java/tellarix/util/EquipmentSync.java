/*
 * Sends a bot's changed equipment to the players watching it now instead of at the end of its tick.
 */
package tellarix.util;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.platform.Internals;

public final class EquipmentSync {
    private EquipmentSync() {}

    public static void syncNow(BotPlayer bot) {
        Internals.get().detectEquipmentUpdates(bot);
    }
}
