/* Stand-in for the Paper API (not Paper): an entity; it moves only when teleported (no physics here). */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Tracks an entity's place and name; its visibility, gravity and invulnerability setters do
 * nothing here, unlike Paper.
 */
public class Entity {
    private final UUID id = UUID.randomUUID();
    private final EntityType type;
    private String name;
    private Location location;

    public Entity(EntityType type, String name, Location at) { this.type = type; this.name = name; this.location = at.clone(); }

    public UUID getUniqueId() { return id; }
    public EntityType getType() { return type; }
    public String getName() { return name; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isValid() { return getWorld().entities.contains(this); }
    public boolean teleport(Location to) { location = to.clone(); return true; }
    public void setCustomName(String name) { this.name = name; }
    public void setCustomNameVisible(boolean visible) { }
    public void setGravity(boolean gravity) { }
    public void setInvulnerable(boolean invulnerable) { }
}
