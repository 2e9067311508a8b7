/* Stand-in for the Paper API (not Paper): an armor stand. */
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Location at) { super(EntityType.ARMOR_STAND, "Armor Stand", at); }
}
