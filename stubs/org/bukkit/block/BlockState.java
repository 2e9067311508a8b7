/* Stand-in for the Paper API (not Paper): a block's state; here states are live, so update has nothing to write. */
package org.bukkit.block;

public class BlockState {
    public boolean update() { return true; }
}
