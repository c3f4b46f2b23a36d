/*
 * The formations a following group can take; the control panel lists and describes them.
 */
package tellarix.bot.ai;

import java.util.List;

public final class FollowFormation {
    private static final List<String> NAMES =
            List.of("line", "column", "rows", "triangle", "grid", "square", "circle", "hexagon", "wall");

    private FollowFormation() {
    }

    public static List<String> names() {
        return NAMES;
    }
}
