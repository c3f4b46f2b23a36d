// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** Objectives, each counting one criteria, with a score per holder name. */
public class Scoreboard {
    private final Map<String, ObjectiveCriteria> objectives = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();

    public void addObjective(String name, ObjectiveCriteria criteria) {
        objectives.put(name, criteria);
    }

    /** Runs {@code action} on the holder's score in every objective counting {@code criteria}. */
    public void forAllObjectives(ObjectiveCriteria criteria, ScoreHolder holder, Consumer<ScoreAccess> action) {
        String who = holder.getScoreboardName();
        objectives.forEach((name, c) -> {
            if (c != criteria) return;
            Map<String, Integer> table = scores.computeIfAbsent(name, n -> new HashMap<>());
            action.accept(new ScoreAccess() {
                @Override
                public int get() {
                    return table.getOrDefault(who, 0);
                }

                @Override
                public void set(int value) {
                    table.put(who, value);
                }
            });
        });
    }
}
