/* Stand-in for the Paper API (not Paper): hands out scoreboards. */
package org.bukkit.scoreboard;

public class ScoreboardManager {
    public Scoreboard getNewScoreboard() { return new Scoreboard(); }
}
