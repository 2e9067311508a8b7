/* Stand-in for the Paper API (not Paper): a fixed number of item slots. */
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) { slots = new ItemStack[size]; }

    public ItemStack[] getContents() { return slots.clone(); }

    /** Copies each stack into its slot. */
    public void setContents(ItemStack[] items) {
        for (int s = 0; s < slots.length; s++) slots[s] = items[s] == null ? null : items[s].clone();
    }

    /** Tops up stacks of the same type, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int n = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < slots.length && n > 0; s++) {
                    if (pass == 0 ? slots[s] == null || slots[s].getType() != items[i].getType() : slots[s] != null) continue;
                    if (slots[s] == null) slots[s] = new ItemStack(items[i].getType(), 0);
                    int put = Math.min(n, slots[s].getMaxStackSize() - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + put);
                    n -= put;
                }
            }
            if (n > 0) left.put(i, new ItemStack(items[i].getType(), n));
        }
        return left;
    }
}
