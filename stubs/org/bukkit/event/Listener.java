/* Stand-in for the Paper API (not Paper): a holder of @EventHandler methods. */
package org.bukkit.event;

public interface Listener { }
