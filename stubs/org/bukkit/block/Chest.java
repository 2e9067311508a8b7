/* Stand-in for the Paper API (not Paper): a chest's state with its 27-slot inventory. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
    private final Inventory inventory;

    public Chest(Inventory inventory) { this.inventory = inventory; }

    public Inventory getInventory() { return inventory; }
}
