/*
 * Stand-in for a Paper server (not Paper): loads the plug-in from its plugin.yml, holds one world,
 * its players and a console, and ticks on demand. README.md lists the console lines it reads.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final Thread mainThread = Thread.currentThread();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final PluginManager pluginManager = new PluginManager();
    public final ScoreboardManager scoreboards = new ScoreboardManager();
    public final World world = new World();
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String text) { System.out.println(ChatColor.stripColor(text)); }
        @Override public String getName() { return "CONSOLE"; }
    };

    /** Starts a server in folder; with citizens, a plug-in named Citizens is loaded first. */
    @SuppressWarnings("unchecked")
    public Server(File folder, boolean citizens) throws ReflectiveOperationException {
        Bukkit.server = this;
        // Citizens is only put in the plugin map by name and is never loaded or enabled, unlike on
        // a real server.
        if (citizens) pluginManager.plugins.put("Citizens", () -> "Citizens");
        Map<String, Object> yml = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) yml.get("name");
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), ((Map<String, Object>) yml.get("commands")).keySet());
        pluginManager.plugins.put(name, plugin);
        plugin.onEnable();
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public Player join(String name) {
        Player p = new Player(name, world.getSpawnLocation());
        world.addEntity(p);
        players.put(name, p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** Fires the chat event off the main thread, which runs its tasks until the handlers are done; true when shown. */
    public boolean chat(Player p, String text) {
        AsyncChatEvent e = new AsyncChatEvent(p, Component.text(text));
        CompletableFuture<Void> done = CompletableFuture.runAsync(() -> pluginManager.callEvent(e));
        // The caller's thread plays the main thread here, running due tasks every 0.2 ms until the
        // handlers finish, whereas a real server ticks on its own; a handler that waits for a
        // main-thread task still returns.
        while (!done.isDone()) { scheduler.runDue(); LockSupport.parkNanos(200_000); }
        scheduler.runDue();
        // A chat that is not cancelled is only printed to standard output; no player receives it,
        // unlike a real server's broadcast.
        if (!e.isCancelled()) System.out.println("<" + p.getName() + "> " + text);
        return !e.isCancelled();
    }

    public void command(CommandSender sender, String line) {
        String[] a = line.trim().replaceFirst("^/", "").split("\\s+");
        // Only this plug-in's commands are looked up, by lowercased name; any other name gets just
        // 'Unknown command.', and the original casing is still passed as the label.
        Command c = plugin.getCommand(a[0].toLowerCase());
        if (c == null) sender.sendMessage("Unknown command.");
        else c.execute(sender, a[0], Arrays.copyOfRange(a, 1, a.length));
    }

    /** Runs one console line. */
    public void console(String line) {
        String[] a = line.trim().split("\\s+");
        String rest = a.length > 2 ? line.trim().split("\\s+", 3)[2] : "";
        try {
            switch (a[0]) {
                case "join" -> join(a[1]);
                case "chat" -> chat(player(a[1]), rest);
                case "cmd" -> command(a[1].equals("console") ? console : player(a[1]), rest);
                case "tick" -> scheduler.tick(Integer.parseInt(a[1]));
                case "tp" -> {
                    Location l = player(a[1]).getLocation();
                    boolean look = a.length > 6;
                    player(a[1]).teleport(new Location(world, num(a[2]), num(a[3]), num(a[4]),
                            look ? (float) num(a[5]) : l.getYaw(), look ? (float) num(a[6]) : l.getPitch()));
                }
                case "setblock" -> world.getBlockAt(at(a[1]), at(a[2]), at(a[3])).setType(Material.valueOf(a[4].toUpperCase()));
                case "block" -> {
                    Block b = world.getBlockAt(at(a[1]), at(a[2]), at(a[3]));
                    String items = b.getState() instanceof Chest c ? " " + Arrays.stream(c.getInventory().getContents())
                            .filter(s -> s != null).map(ItemStack::toString).toList() : "";
                    System.out.println(b.getType() + items);
                }
                case "count" -> {
                    Map<Material, Integer> n = new TreeMap<>();
                    for (int x = Math.min(at(a[1]), at(a[4])); x <= Math.max(at(a[1]), at(a[4])); x++)
                        for (int y = Math.min(at(a[2]), at(a[5])); y <= Math.max(at(a[2]), at(a[5])); y++)
                            for (int z = Math.min(at(a[3]), at(a[6])); z <= Math.max(at(a[3]), at(a[6])); z++)
                                n.merge(world.typeAt(x, y, z), 1, Integer::sum);
                    System.out.println(n);
                }
                case "entities" -> {
                    for (Entity e : world.entities) System.out.println(e.getType() + " " + e.getName() + " " + e.getLocation());
                }
                case "sidebar" -> {
                    Objective o = player(a[1]).getScoreboard().getObjective(DisplaySlot.SIDEBAR);
                    System.out.println(o == null ? "(no sidebar)" : ChatColor.stripColor(o.getDisplayName()));
                    if (o != null) o.scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                            .forEach(s -> System.out.println("  " + s.getValue() + " " + ChatColor.stripColor(s.getKey())));
                }
                default -> System.out.println("Unknown console line: " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("Error: " + e);
        }
    }

    private Player player(String name) {
        Player p = players.get(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private static double num(String s) { return Double.parseDouble(s); }
    private static int at(String s) { return Integer.parseInt(s); }

    /** Args: [server folder, default "server"] [--citizens]. Reads console lines until "stop" or end of input. */
    public static void main(String[] args) throws Exception {
        List<String> opts = List.of(args);
        String folder = opts.stream().filter(o -> !o.startsWith("--")).findFirst().orElse("server");
        Server server = new Server(new File(folder), opts.contains("--citizens"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) server.console(line);
        }
        System.exit(0);
    }
}
