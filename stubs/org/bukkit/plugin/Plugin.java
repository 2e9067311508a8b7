/* Stand-in for the Paper API (not Paper): a loaded plug-in. */
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
