/*
 * One bot's view of the settings: its team's own value where the team set one, else the global value.
 */
package tellarix;

import tellarix.bot.Teams;

public final class EffectiveSettings {
    /** The bot's team, or null when it has none. */
    private final String team;

    /** Keyed on the bot's real name, as teams are. */
    public EffectiveSettings(String botName) {
        this.team = Teams.teamOf(botName);
    }

    public boolean botLeaveOnDeath() {
        return value("botleaveondeath");
    }

    private boolean value(String key) {
        return team == null || team.isEmpty() ? BotSettings.get(key) : BotSettings.forTeam(team, key);
    }
}
