/* Stand-in for the Paper API (not Paper): a block position in the stand-in world. */
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public Material getType() { return world.typeAt(x, y, z); }
    public void setType(Material m) { world.setTypeAt(x, y, z, m); }
    public Location getLocation() { return new Location(world, x, y, z); }

    public BlockState getState() {
        return getType() == Material.CHEST ? new Chest(world.chestAt(x, y, z)) : new BlockState();
    }

    /** What breaking this block drops. */
    public Collection<ItemStack> getDrops() {
        Material drop = switch (getType()) {
            case AIR, WATER -> null;
            case STONE -> Material.COBBLESTONE;
            case GRASS_BLOCK -> Material.DIRT;
            case DIAMOND_ORE -> Material.DIAMOND;
            case IRON_ORE -> Material.RAW_IRON;
            case COAL_ORE -> Material.COAL;
            case GOLD_ORE -> Material.RAW_GOLD;
            // Any other block drops itself, so deepslate ores give the ore block and bedrock gives
            // bedrock, unlike the game.
            default -> getType();
        };
        return drop == null ? List.of() : List.of(new ItemStack(drop));
    }
}
