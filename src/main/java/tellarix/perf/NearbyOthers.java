/*
 * The entities the server loaded, by level, so a bot's entity-collision test looks only at those
 * near it: bots come from BotGrid, everything else from this index. collisions answers the
 * collision shapes of the entities near the box that the bot collides with.
 */
package tellarix.perf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

import tellarix.TellaRix;
import tellarix.fakeplayer.bot.BotPlayer;

public final class NearbyOthers {
    /** With -Dtellarix.verifyNearby=true every fast answer is compared with the level's own. */
    public static final boolean VERIFY = Boolean.getBoolean("tellarix.verifyNearby");

    private static final Map<ServerLevel, Set<Entity>> LOADED = new WeakHashMap<>();

    private NearbyOthers() {}

    public static synchronized void loaded(Entity entity, ServerLevel level) {
        if (entity instanceof BotPlayer) return;
        LOADED.computeIfAbsent(level, l -> Collections.newSetFromMap(new WeakHashMap<>())).add(entity);
    }

    /** Null when this level's entities were never indexed, so the caller asks the level. */
    public static synchronized @Nullable List<VoxelShape> collisions(ServerLevel level, BotPlayer bot, AABB box) {
        Set<Entity> others = LOADED.get(level);
        if (others == null) return null;
        others.removeIf(e -> e.isRemoved() || e.level() != level);
        List<VoxelShape> out = new ArrayList<>();
        List<Entity> near = new ArrayList<>(others);
        near.addAll(BotGrid.near(level, box));
        for (Entity e : near) {
            if (e == bot || !e.getBoundingBox().intersects(box) || !e.canBeCollidedWith(bot)) continue;
            out.add(Shapes.create(e.getBoundingBox()));
        }
        return out;
    }

    public static void checkCollisions(BotPlayer bot, List<VoxelShape> expected, List<VoxelShape> fast) {
        if (expected.size() != fast.size()) {
            TellaRix.LOGGER.warn("[TellaRix] nearby collisions for {}: level found {}, index found {}",
                    bot.getScoreboardName(), expected.size(), fast.size());
        }
    }
}
