/*
 * The distances a bot's path follower works with. Each bot holds one (BotPlayer.getPathSettings).
 */
package tellarix.fakeplayer.bot.pathing;

public class PathSettings {
    /** The target may move this far from where the path was planned to before the path is planned again. */
    public double replanDistance = 2.0;
    /** Ticks after which a path is planned again even if the target stayed put (the bot may be stuck). */
    public int replanTicks = 40;
    /** Cells the search may open before it settles for the cell nearest the goal. */
    public int maxNodes = 4000;
    /** Deepest drop the path may take in one step, in blocks. */
    public int maxDrop = 3;
}
