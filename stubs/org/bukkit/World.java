/* Stand-in for the Paper API (not Paper): one flat world; only changed blocks are stored. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;

public class World {
    private record Pos(int x, int y, int z) { }

    private final Map<Pos, Material> changed = new HashMap<>();
    private final Map<Pos, Inventory> chests = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();

    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /** Bedrock at -64, stone to 59, dirt 60-62, grass block at 63, air above. */
    public Material typeAt(int x, int y, int z) {
        Material m = changed.get(new Pos(x, y, z));
        if (m != null) return m;
        if (y < -64 || y > 63) return Material.AIR;
        return y == -64 ? Material.BEDROCK : y <= 59 ? Material.STONE : y <= 62 ? Material.DIRT : Material.GRASS_BLOCK;
    }

    public void setTypeAt(int x, int y, int z, Material m) {
        changed.put(new Pos(x, y, z), m);
        if (m != Material.CHEST) chests.remove(new Pos(x, y, z));
    }

    public Inventory chestAt(int x, int y, int z) { return chests.computeIfAbsent(new Pos(x, y, z), p -> new Inventory(27)); }

    /** Armor stands are the only entities spawned by class here. */
    public <T extends Entity> T spawn(Location at, Class<T> type) {
        // An armor stand is made whatever class is asked for, so any other type fails the cast
        // with ClassCastException, unlike Bukkit, which spawns that entity.
        T e = type.cast(new ArmorStand(at));
        addEntity(e);
        return e;
    }

    public void addEntity(Entity e) {
        if (!Bukkit.isPrimaryThread()) throw new IllegalStateException("Asynchronous entity add!");
        entities.add(e);
    }
}
