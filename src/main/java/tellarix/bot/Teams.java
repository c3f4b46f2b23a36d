/*
 * Teams, in memory: team name (any case) to its members, keyed by real name. A member that is an
 * online real player counts as a player, any other as a bot.
 */
package tellarix.bot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

public final class Teams {
    private static final Map<String, Set<String>> TEAMS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private Teams() {
    }

    public static synchronized @Nullable String teamOf(String botName) {
        for (Map.Entry<String, Set<String>> e : TEAMS.entrySet()) if (e.getValue().contains(botName)) return e.getKey();
        return null;
    }

    public static synchronized List<String> names() {
        return new ArrayList<>(TEAMS.keySet());
    }

    /** The team's name as created, or null when there is no such team. */
    public static synchronized @Nullable String find(String team) {
        for (String t : TEAMS.keySet()) if (t.equalsIgnoreCase(team)) return t;
        return null;
    }

    public static synchronized List<String> members(String team) {
        Set<String> m = TEAMS.get(team);
        return m == null ? List.of() : new ArrayList<>(m);
    }

    /** False when the team already exists. */
    public static synchronized boolean create(String team) {
        if (TEAMS.containsKey(team)) return false;
        TEAMS.put(team, new LinkedHashSet<>());
        return true;
    }

    /** Deletes the team; its members stay, without a team. */
    public static synchronized boolean delete(String team) {
        return TEAMS.remove(team) != null;
    }

    /** Moves the member to the team (made if new), or off every team when team is null. */
    public static synchronized void set(String name, @Nullable String team) {
        for (Set<String> m : TEAMS.values()) m.remove(name);
        if (team != null) TEAMS.computeIfAbsent(team, t -> new LinkedHashSet<>()).add(name);
    }
}
