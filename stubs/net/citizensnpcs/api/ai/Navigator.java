/* Stand-in for the Citizens API (not Citizens): moves its NPC straight to a target (no path finding). */
package net.citizensnpcs.api.ai;

import net.citizensnpcs.api.npc.NPC;
import org.bukkit.Location;

public class Navigator {
    private final NPC npc;
    public int targetsSet;

    public Navigator(NPC npc) { this.npc = npc; }

    public void setTarget(Location target) {
        targetsSet++;
        npc.getEntity().teleport(target);
    }
}
