/* Stand-in for the Paper API (not Paper): a block's state; only a chest's state holds data to write back. */
package org.bukkit.block;

public class BlockState {
    public boolean update() { return true; }
}
