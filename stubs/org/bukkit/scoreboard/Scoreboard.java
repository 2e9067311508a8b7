/* Stand-in for the Paper API (not Paper): a player's set of objectives. */
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

public class Scoreboard {
    private final List<Objective> objectives = new ArrayList<>();

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        Objective o = new Objective(displayName);
        objectives.add(o);
        return o;
    }

    public Objective getObjective(DisplaySlot slot) {
        for (Objective o : objectives) if (o.getDisplaySlot() == slot) return o;
        return null;
    }
}
