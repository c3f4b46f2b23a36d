/*
 * Makes every player watching a bot drop it and spawn it again, as after a skin change.
 */
package tellarix.util;

import net.minecraft.server.level.ServerLevel;

import tellarix.fakeplayer.bot.BotPlayer;

public final class ViewerRefresh {
    private ViewerRefresh() {}

    public static void respawnForViewers(BotPlayer bot) {
        ServerLevel level = bot.level();
        level.getChunkSource().removeEntity(bot);
        level.getChunkSource().addEntity(bot);
    }
}
