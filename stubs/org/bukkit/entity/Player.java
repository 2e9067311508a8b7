/* Stand-in for the Paper API (not Paper): a player; what it is sent is printed and kept. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

public class Player extends LivingEntity implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    private Scoreboard scoreboard = new Scoreboard();

    public Player(String name, Location at) { super(EntityType.PLAYER, name, at); }

    @Override public void sendMessage(String text) {
        String plain = ChatColor.stripColor(text);
        messages.add(plain);
        System.out.println("[to " + getName() + "] " + plain);
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard board) { scoreboard = board; }

    /** The first non-air block along the look from the eyes, within range blocks. */
    public Block getTargetBlockExact(int range) {
        Location at = getLocation().add(0, 1.62, 0);
        Vector step = at.getDirection().multiply(0.05);
        for (int i = 0; i <= range * 20; i++, at.add(step)) {
            if (at.getBlock().getType() != Material.AIR) return at.getBlock();
        }
        return null;
    }
}
