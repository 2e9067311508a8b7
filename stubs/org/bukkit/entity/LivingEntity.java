/* Stand-in for the Paper API (not Paper): a living entity, which can swing its arm. */
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
    public int swings;

    public LivingEntity(EntityType type, String name, Location at) { super(type, name, at); }

    public void swingMainHand() { swings++; }
}
