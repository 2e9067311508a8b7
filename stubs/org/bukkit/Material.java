/* Stand-in for the Paper API (not Paper): the blocks and items of the stand-in world. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false), STONE, COBBLESTONE, DIRT, GRASS_BLOCK, BEDROCK, WATER(false), SHORT_GRASS(false),
    TALL_GRASS(false), TORCH(false), GLASS_PANE, OAK_PLANKS, BRICKS, CHEST, ANCIENT_DEBRIS,
    COAL_ORE, IRON_ORE, GOLD_ORE, DIAMOND_ORE, DEEPSLATE_COAL_ORE, DEEPSLATE_IRON_ORE,
    DEEPSLATE_GOLD_ORE, DEEPSLATE_DIAMOND_ORE, COAL(false), RAW_IRON(false), RAW_GOLD(false), DIAMOND(false);

    private final boolean solid;

    Material() { this(true); }
    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }

    public static Material matchMaterial(String name) {
        // A 'minecraft:' prefix is not stripped here, unlike Bukkit, so such names give null.
        try { return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_')); }
        catch (IllegalArgumentException e) { return null; }
    }
}
