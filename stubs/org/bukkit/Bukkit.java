/* Stand-in for the Paper API (not Paper): static access to the running stand-in server. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    /**
     * Each new Server overwrites this field, unlike Bukkit, whose setServer refuses a second
     * server.
     */
    static Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server.scheduler; }
    public static PluginManager getPluginManager() { return server.pluginManager; }
    public static ScoreboardManager getScoreboardManager() { return server.scoreboards; }
    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }
    public static boolean isPrimaryThread() { return Thread.currentThread() == server.mainThread; }
}
