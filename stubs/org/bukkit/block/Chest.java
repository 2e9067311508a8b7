/* Stand-in for the Paper API (not Paper): a chest's state. getInventory is the live 27 slots; the
 * snapshot is copied when the state is taken, and update writes it back over the live slots. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
    private final Inventory inventory, snapshot = new Inventory(27);

    public Chest(Inventory inventory) { this.inventory = inventory; snapshot.setContents(inventory.getContents()); }

    public Inventory getInventory() { return inventory; }
    public Inventory getSnapshotInventory() { return snapshot; }

    @Override public boolean update() { inventory.setContents(snapshot.getContents()); return true; }
}
