/* Stand-in for the Citizens API (not Citizens): an NPC whose body is a living entity in the world. */
package net.citizensnpcs.api.npc;

import net.citizensnpcs.api.ai.Navigator;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class NPC {
    private final EntityType type;
    private final String name;
    private final Navigator navigator = new Navigator(this);
    private LivingEntity entity;

    public NPC(EntityType type, String name) { this.type = type; this.name = name; }

    public boolean spawn(Location at) {
        entity = new LivingEntity(type, name, at);
        at.getWorld().addEntity(entity);
        return true;
    }

    public Entity getEntity() { return entity; }
    public Navigator getNavigator() { return navigator; }
}
