/*
 * Bots by level and 16-block grid cell, kept up to date from BotPlayer.move. A bot's current cell
 * and the tick it entered it are in BotPlayer.gridCell and gridTick.
 */
package tellarix.perf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import tellarix.fakeplayer.bot.BotPlayer;

public final class BotGrid {
    private static final Map<ServerLevel, Map<Long, Set<BotPlayer>>> CELLS = new WeakHashMap<>();
    /** The level each bot is filed under, so a bot that changed level leaves its old cell. */
    private static final Map<BotPlayer, ServerLevel> LEVELS = new WeakHashMap<>();

    private BotGrid() {}

    public static synchronized void moved(BotPlayer bot) {
        ServerLevel level = bot.level();
        long cell = cell(Mth.floor(bot.getX()) >> 4, Mth.floor(bot.getZ()) >> 4);
        ServerLevel old = LEVELS.get(bot);
        if (old == level && bot.gridCell == cell && bot.gridTick != Long.MIN_VALUE) return;
        if (old != null) remove(old, bot.gridCell, bot);
        CELLS.computeIfAbsent(level, l -> new ConcurrentHashMap<>())
                .computeIfAbsent(cell, c -> ConcurrentHashMap.newKeySet()).add(bot);
        LEVELS.put(bot, level);
        bot.gridCell = cell;
        bot.gridTick = level.getGameTime();
    }

    /** Bots in the level whose cells overlap the box; bots that left the world are dropped here. */
    public static synchronized List<BotPlayer> near(ServerLevel level, AABB box) {
        List<BotPlayer> out = new ArrayList<>();
        Map<Long, Set<BotPlayer>> cells = CELLS.get(level);
        if (cells == null) return out;
        for (int cx = (Mth.floor(box.minX) >> 4) - 1; cx <= (Mth.floor(box.maxX) >> 4) + 1; cx++) {
            for (int cz = (Mth.floor(box.minZ) >> 4) - 1; cz <= (Mth.floor(box.maxZ) >> 4) + 1; cz++) {
                Set<BotPlayer> bots = cells.get(cell(cx, cz));
                if (bots == null) continue;
                bots.removeIf(b -> b.isRemoved() || b.level() != level);
                out.addAll(bots);
            }
        }
        return out;
    }

    private static void remove(ServerLevel level, long cell, BotPlayer bot) {
        Map<Long, Set<BotPlayer>> cells = CELLS.get(level);
        Set<BotPlayer> bots = cells == null ? null : cells.get(cell);
        if (bots != null && bots.remove(bot) && bots.isEmpty()) cells.remove(cell);
    }

    private static long cell(int cx, int cz) {
        return (cx & 0xFFFFFFFFL) | ((long) cz << 32);
    }
}
