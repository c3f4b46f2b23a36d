/*
 * Walks a bot toward a moving entity or a fixed spot. A path of standable block cells is searched
 * (A*, one-block steps up, drops of a few blocks) and followed through the bot's action pack: the
 * bot looks at the next point, walks forward, jumps a one-block step and stops once in range. A
 * spot target is done when reached; an entity target stays active, waiting in range and walking
 * again when the entity moves off, until the entity is gone or stop() is called.
 */
package tellarix.fakeplayer.bot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

import tellarix.fakeplayer.bot.pathing.PathSettings;
import tellarix.platform.Internals;

public class BotPathing {
    private record Cell(int x, int y, int z) {}
    private record Node(Cell cell, double f) {}

    private final BotPlayer bot;
    private @Nullable Entity target;
    private @Nullable Vec3 spot;
    private double range;
    private List<Cell> path = List.of();
    private int index;
    private boolean done;
    private boolean replan = true;
    private @Nullable Vec3 plannedFor;
    private int plannedAt;
    private int ticks;

    public BotPathing(BotPlayer bot, Entity target, double range) {
        this.bot = bot;
        setTarget(target, range);
    }

    public BotPathing(BotPlayer bot, Vec3 spot, double range) {
        this.bot = bot;
        setTarget(spot, range);
    }

    public void setTarget(Entity target, double range) {
        this.target = target;
        this.spot = null;
        this.range = range;
        this.done = false;
        this.replan = true;
    }

    public void setTarget(Vec3 spot, double range) {
        this.target = null;
        this.spot = spot;
        this.range = range;
        this.done = false;
        this.replan = true;
    }

    public @Nullable Entity getTarget() {
        return target;
    }

    /** True while the bot is within the stop range of its target. */
    public boolean inRange() {
        Vec3 goal = goal();
        return goal != null && bot.position().subtract(goal).lengthSqr() <= range * range;
    }

    public boolean isDone() {
        return done;
    }

    /** Stops steering and lets go of the movement keys; the follower is done afterwards. */
    public void stop() {
        if (!done) Internals.get().actionPack(bot).setForward(0).setSprinting(false);
        done = true;
    }

    public void recalcPath() {
        replan = true;
    }

    public void requestRecalc() {
        recalcPath();
    }

    public void tick() {
        if (done) return;
        ticks++;
        Vec3 goal = goal();
        if (goal == null || bot.isRemoved()) { stop(); return; }
        BotPlayerActionPack pack = Internals.get().actionPack(bot);
        if (inRange()) {
            pack.setForward(0);
            if (target == null) stop();
            else pack.lookAt(target.getEyePosition());
            return;
        }
        PathSettings settings = bot.getPathSettings();
        if (replan || plannedFor == null || plannedFor.subtract(goal).lengthSqr() > settings.replanDistance * settings.replanDistance
                || ticks - plannedAt >= settings.replanTicks) {
            plan(goal, settings);
        }
        // Points the bot already stands on are passed; the last one is followed by the goal itself.
        while (index < path.size() && reached(path.get(index))) index++;
        Vec3 next = index < path.size() ? centre(path.get(index)) : goal;
        // The head stays level so the bot walks straight at the point.
        pack.lookAt(new Vec3(next.x, bot.getEyeY(), next.z));
        pack.setForward(1);
        pack.attemptAutoJump();
    }

    private @Nullable Vec3 goal() {
        if (spot != null) return spot;
        if (target == null || target.isRemoved() || target.level() != bot.level()) return null;
        return target.position();
    }

    private boolean reached(Cell c) {
        double dx = bot.getX() - (c.x + 0.5), dz = bot.getZ() - (c.z + 0.5);
        return dx * dx + dz * dz < 0.16 && Math.abs(bot.getY() - c.y) < 1.0;
    }

    private static Vec3 centre(Cell c) {
        return new Vec3(c.x + 0.5, c.y, c.z + 0.5);
    }

    /** A* over standable cells; when the goal cannot be reached, the path leads to the cell nearest it. */
    private void plan(Vec3 goal, PathSettings settings) {
        replan = false;
        plannedFor = goal;
        plannedAt = ticks;
        index = 0;
        Level level = bot.level();
        Cell start = cell(bot.position()), end = cell(goal);
        Map<Cell, Cell> from = new HashMap<>();
        Map<Cell, Double> cost = new HashMap<>();
        PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingDouble(Node::f));
        cost.put(start, 0.0);
        open.add(new Node(start, dist(start, end)));
        Cell best = start;
        int opened = 0;
        while (!open.isEmpty() && opened++ < settings.maxNodes) {
            Cell cur = open.poll().cell();
            if (dist(cur, end) < dist(best, end)) best = cur;
            if (cur.equals(end)) break;
            for (int[] d : SIDES) {
                Cell n = step(level, cur, d[0], d[1], settings.maxDrop);
                if (n == null) continue;
                double c = cost.get(cur) + 1 + (n.y > cur.y ? 0.5 : 0);
                if (c < cost.getOrDefault(n, Double.MAX_VALUE)) {
                    cost.put(n, c);
                    from.put(n, cur);
                    open.add(new Node(n, c + dist(n, end)));
                }
            }
        }
        List<Cell> out = new ArrayList<>();
        for (Cell c = best; c != null && !c.equals(start); c = from.get(c)) out.add(0, c);
        path = out;
    }

    private static final int[][] SIDES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** The cell reached by walking one block sideways from cur: one up, level, or the first floor below. */
    private static @Nullable Cell step(Level level, Cell cur, int dx, int dz, int maxDrop) {
        int x = cur.x + dx, z = cur.z + dz;
        if (standable(level, x, cur.y + 1, z) && passable(level, cur.x, cur.y + 2, cur.z)) return new Cell(x, cur.y + 1, z);
        if (!passable(level, x, cur.y, z) || !passable(level, x, cur.y + 1, z)) return null;
        for (int y = cur.y; y >= cur.y - maxDrop; y--) {
            if (!passable(level, x, y, z)) return null;
            if (!passable(level, x, y - 1, z)) return new Cell(x, y, z);
        }
        return null;
    }

    private static boolean standable(Level level, int x, int y, int z) {
        return passable(level, x, y, z) && passable(level, x, y + 1, z) && !passable(level, x, y - 1, z);
    }

    private static boolean passable(Level level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private static Cell cell(Vec3 v) {
        BlockPos p = BlockPos.containing(v.x, v.y + 0.01, v.z);
        return new Cell(p.getX(), p.getY(), p.getZ());
    }

    private static double dist(Cell a, Cell b) {
        return Math.abs(a.x - b.x) + Math.abs(a.y - b.y) + Math.abs(a.z - b.z);
    }
}
