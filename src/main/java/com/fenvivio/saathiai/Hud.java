/*
 * Once a second, a sidebar listing each worker's name, job label and mined count is rebuilt for
 * every online player who has not switched it off, with a grand total on the bottom line. The
 * toggle adds or removes the player from the off set, and the timer skips anyone in that set.
 */
package com.fenvivio.saathiai;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/** Sidebar HUD showing each worker: job + items mined. Toggle per player. */
public class Hud {

    private final SaathiAI plugin;
    private final Set<UUID> off = new HashSet<>();

    public Hud(SaathiAI plugin) { this.plugin = plugin; }

    public boolean toggle(Player p) {
        if (off.contains(p.getUniqueId())) { off.remove(p.getUniqueId()); return true; }
        off.add(p.getUniqueId());
        // An empty board clears the sidebar at once, since the timer no longer refreshes this
        // player.
        p.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
        return false;
    }

    public void start() {
        new BukkitRunnable() {
            @Override public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (off.contains(p.getUniqueId())) continue;
                    update(p);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    private void update(Player p) {
        // A new board on each run means rows for renamed or removed workers leave no stale
        // entries.
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective obj = board.registerNewObjective("saathi", "dummy",
                ChatColor.GOLD + "\u2692 Saathi Workers");
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        // Rows count down from 15 and stop once the next score would be below 2, so at most 14
        // workers show (scores 15 to 2), and score 1 stays free for the total.
        int line = 15;
        int total = 0;
        for (Worker w : plugin.engine.workers) {
            String job = w.jobLabel.length() > 12 ? w.jobLabel.substring(0, 12) : w.jobLabel;
            String row = ChatColor.AQUA + w.name + ChatColor.WHITE + " " + job + " "
                    + ChatColor.YELLOW + w.totalMined();
            obj.getScore(trim(row)).setScore(line--);
            total += w.totalMined();
            if (line < 2) break;
        }
        if (plugin.engine.workers.isEmpty())
            obj.getScore(ChatColor.GRAY + "koi worker nahi").setScore(line--);
        obj.getScore(ChatColor.GREEN + "Kul: " + total).setScore(1);
        p.setScoreboard(board);
    }

    private String trim(String s) {
        // The length is measured without color codes, but the cut is applied to the raw string, so
        // the 38 characters include the color codes.
        if (ChatColor.stripColor(s).length() <= 30) return s;
        return s.substring(0, Math.min(s.length(), 38));
    }
}
