/* Stand-in for the Paper API (not Paper): whoever runs a command. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String text);
    String getName();
}
