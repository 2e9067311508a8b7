/* Stand-in for the Paper API (not Paper): a stack of one material. */
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Holds a material and amount; the stack limit is always 64, unlike Paper's per-material limit.
 */
public class ItemStack {
    private final Material type;
    private int amount;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return 64; }

    @Override public ItemStack clone() { return new ItemStack(type, amount); }

    @Override public String toString() { return type + " x" + amount; }
}
