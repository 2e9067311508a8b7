/*
 * Turns the owner's chat lines and the /saathi, /stats and /hud commands into worker actions on
 * the shared engine. On enable it builds the stats store, engine, HUD and AI brain, then registers
 * itself as listener and as executor for the three commands. Chat arrives off the main thread and
 * is parsed by handleText on the main thread. It goes to the AI only when handleText returns null
 * and the text mentions "saathi". Commands reuse handleText by rewriting their arguments into the
 * same phrases used in chat.
 */
package com.fenvivio.saathiai;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * SaathiAI: chat/command se workers ko kaam dene wala plugin.
 */
public class SaathiAI extends JavaPlugin implements Listener, CommandExecutor {

    public Engine engine;
    public StatsStore stats;
    public Hud hud;
    public AiBrain brain;
    /**
     * Assigned only while null, by the first player to join or run a command. With owner-only on,
     * chat from any other player is ignored.
     */
    public Player owner;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Creates the data folder before StatsStore points stats.yml into it.
        if (!getDataFolder().exists()) getDataFolder().mkdirs();
        stats = new StatsStore(getDataFolder());
        engine = new Engine(this);
        hud = new Hud(this);
        brain = new AiBrain(this);
        engine.start();
        hud.start();
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null for a command not declared in plugin.yml, so an undeclared
        // command makes enable fail here with a NullPointerException.
        Objects.requireNonNull(getCommand("saathi")).setExecutor(this);
        Objects.requireNonNull(getCommand("stats")).setExecutor(this);
        Objects.requireNonNull(getCommand("hud")).setExecutor(this);
        getLogger().info("SaathiAI chalu ho gaya. Workers max=" + getConfig().getInt("max-workers", 4));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        if (owner == null) owner = p;
        // 40 ticks is about two seconds at the normal 20 ticks per second. When the task runs,
        // worker index 0 is spawned if the engine has no workers yet.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            p.sendMessage(ChatColor.GOLD + "[Saathi] Namaste " + p.getName()
                    + "! Bolna: 'saathi lao' (worker ke liye), '1 diamond, 2 stone' (kaam baantne ke liye), "
                    + "'ghar banao' (ghar ke liye), 'sab wapas aao' (bulane ke liye), 'stats dikhao'.");
            if (engine.workers.isEmpty()) engine.spawnWorker(p, 0);
        }, 40L);
    }

    // ================= CHAT =================
    @EventHandler
    public void onChat(AsyncChatEvent e) {
        Player p = e.getPlayer();
        // owner-only defaults to true. While no owner is set, every player's chat is processed.
        if (getConfig().getBoolean("owner-only", true) && owner != null
                && !p.getUniqueId().equals(owner.getUniqueId())) return;
        String msg = PlainTextComponentSerializer.plainText().serialize(e.message());
        // Workers and the world change on the main thread only; the chat thread waits for the answer.
        String reply;
        try {
            String cmd = Bukkit.getScheduler().callSyncMethod(this, () -> handleText(p, msg)).get();
            // Other "saathi ..." talk goes to the AI; ask is synchronous, so it runs here, off the main thread.
            reply = cmd == null && msg.toLowerCase(Locale.ROOT).contains("saathi") ? brain.ask(msg) : cmd;
        } catch (InterruptedException | ExecutionException ex) { getLogger().warning("Chat command failed: " + ex); return; }
        // A null reply means ordinary chat: the event is left uncancelled and the message is
        // broadcast as usual.
        if (reply != null) {
            e.setCancelled(true);
            Bukkit.getScheduler().runTask(this, () -> p.sendMessage(ChatColor.AQUA + "[Saathi] " + reply));
        }
    }

    /**
     * Map.ofEntries has no defined iteration order, so when a line contains two ore words, which
     * one the single-assign loop picks is unspecified. Both "wood" and "lakdi" map to stone.
     */
    private static final Map<String, String> ORE_WORDS = Map.ofEntries(
            Map.entry("diamond","diamond"), Map.entry("heera","diamond"), Map.entry("iron","iron"),
            Map.entry("loha","iron"), Map.entry("coal","coal"), Map.entry("koyla","coal"),
            Map.entry("stone","stone"), Map.entry("patthar","stone"), Map.entry("gold","gold"),
            Map.entry("sona","gold"), Map.entry("wood","stone"), Map.entry("lakdi","stone"));

    /** null return = yeh message command nahi tha (chat normal hi rehne do). */
    public String handleText(Player p, String text) {
        String t = text.toLowerCase(Locale.ROOT).trim();
        // This is a plain substring gate, so words that only contain a keyword also pass, for
        // example "mined" contains "mine". Branches below that rely on words absent here ("sab
        // ruk", "house") fire only when some gate word is also present.
        boolean isCmd = t.contains("saathi") || t.contains("worker")
                || t.matches(".*\\d\\s*(?:ko\\s*)?(diamond|heera|iron|loha|coal|koyla|patthar|stone|gold|sona).*")
                || t.contains("wapas") || t.contains("wapis") || t.contains("rokdo")
                || t.contains("ghar banao") || t.contains("stats") || t.contains("peeche aao")
                || t.contains("follow") || t.contains("lao") || t.contains("hud")
                || t.contains("base set") || t.contains("chest set")
                || t.contains("mine") || t.contains("nikal");
        if (!isCmd) return null; // normal chat — command nahi

        // Branch order decides priority. "sab wapas aao, stats dikhao" only recalls, because the
        // recall branch returns before the stats check.
        if (t.contains("rokdo") || t.contains("sab ruk") || t.contains("stop sab")) {
            engine.stopAll(); return "Sab workers ruk gaye.";
        }
        if (t.contains("wapas") || t.contains("wapis")) {
            engine.recallAll(); return "Sab workers wapas aa rahe hain, samaan chest me jama hoga.";
        }
        if (t.contains("peeche") || t.contains("follow")) {
            for (Worker w : engine.workers) { w.following = true; w.jobLabel = "follow"; }
            return "Workers tumhare peeche chalenge.";
        }
        if (t.contains("stats")) return statsText();
        // The reply says "chalu" when toggle returns true and "band" otherwise.
        if (t.contains("hud")) return "HUD " + (hud.toggle(p) ? "chalu" : "band") + " ho gaya.";

        if (t.contains("chest set") || t.contains("base set")) {
            // Looks for a chest within 6 blocks along the player's line of sight. Each worker's
            // home is set to the player's own location, not to the chest.
            Block target = p.getTargetBlockExact(6);
            if (target != null && target.getState() instanceof Chest) {
                engine.baseChest = target.getLocation();
                for (Worker w : engine.workers) w.home = p.getLocation().clone();
                return "Base chest set ho gaya. Yahi samaan jama hoga.";
            }
            return "Chest ki taraf dekho aur phir 'chest set' bolo.";
        }

        // This branch runs before the ore branches, so "diamond lao" below the cap spawns a
        // worker. At the cap, "saathi lao" falls through every branch, returns null, and onChat
        // passes it to the AI.
        if (t.contains("lao") && engine.workers.size() < getConfig().getInt("max-workers", 4)) {
            Worker w = engine.spawnWorker(p, engine.workers.size());
            return w.name + " aa gaya. Kul workers: " + engine.workers.size();
        }

        if (t.contains("ghar banao") || t.contains("house")) {
            Worker w = engine.freeWorker();
            if (w == null) return "Pehle 'saathi lao' bolo, worker maujood nahi.";
            // The first number anywhere in the text is clamped to 5..15, with 7 when there is
            // none. "ghar banao 20" gives 15 and "ghar banao 3" gives 5.
            int size = Math.max(5, Math.min(15, firstNumber(t, 7)));
            // Stone is checked before brick, and oak planks is the default.
            Material mat = t.contains("patthar") || t.contains("stone") ? Material.STONE
                    : t.contains("eent") || t.contains("brick") ? Material.BRICKS : Material.OAK_PLANKS;
            engine.assignHouse(w, p, size, mat);
            return w.name + " ghar banana shuru kar raha hai (" + size + "x" + size + ").";
        }

        // "1 diamond, 2 stone" jaisa multi-assign
        Matcher m = Pattern.compile("(\\d)\\s*(?:ko\\s*)?(diamond|heera|iron|loha|coal|koyla|patthar|stone|gold|sona)")
                .matcher(t);
        boolean assigned = false;
        StringBuilder reply = new StringBuilder();
        while (m.find()) {
            // Worker numbers are one-based single digits, so "2 stone" targets index 1.
            int idx = Integer.parseInt(m.group(1)) - 1;
            String ore = ORE_WORDS.getOrDefault(m.group(2), "stone");
            Worker w = engine.byIndex(idx);
            // A missing index spawns the next worker in order rather than the requested one. With
            // one worker, "3 iron" spawns index 1 and assigns it.
            if (w == null && engine.workers.size() < getConfig().getInt("max-workers", 4))
                w = engine.spawnWorker(p, engine.workers.size());
            if (w != null) {
                engine.assignMine(w, ore, p);
                reply.append(w.name).append(" -> ").append(ore).append(" mine. ");
                assigned = true;
            }
        }
        // If at least one match was assigned, the combined reply is returned. Otherwise control
        // falls through to the single-ore form.
        if (assigned) return reply.toString().trim();

        // "diamond mine karne jao" jaisa single
        for (Map.Entry<String, String> e : ORE_WORDS.entrySet()) {
            // This needs both an ore word and one of mine, lao or nikal. It is the first branch to
            // match wins, following the map's iteration order.
            if (t.contains(e.getKey()) && (t.contains("mine") || t.contains("lao") || t.contains("nikal"))) {
                Worker w = engine.freeWorker();
                if (w == null) return "Pehle 'saathi lao' bolo.";
                engine.assignMine(w, e.getValue(), p);
                return w.name + " " + e.getValue() + " mine karne ja raha hai.";
            }
        }
        return null;
    }

    private int firstNumber(String s, int def) {
        // The match is greedy over digits, so a number too large for an int makes parseInt throw.
        // In chat that surfaces as an ExecutionException, which onChat logs before returning.
        Matcher m = Pattern.compile("(\\d+)").matcher(s);
        return m.find() ? Integer.parseInt(m.group(1)) : def;
    }

    public String statsText() {
        if (engine.workers.isEmpty()) return "Abhi koi worker nahi hai. 'saathi lao' bolo.";
        StringBuilder sb = new StringBuilder("Worker stats (is session / kul): ");
        for (Worker w : engine.workers) {
            int allTime = 0;
            // The all-time figure sums StatsStore's per-material totals, which include only keys
            // that resolve to a Material. The session figure comes from the worker's own in-memory
            // map.
            for (int v : stats.getAllMap(w.name).values()) allTime += v;
            sb.append("\n- ").append(w.name)
                    .append(": kaam=").append(w.jobLabel)
                    .append(", is session=").append(w.totalMined())
                    .append(", kul=").append(allTime)
                    .append(", load=").append(w.load.size()).append(" stacks");
        }
        sb.append("\nAI calls: Gemini=").append(brain.geminiCalls).append(", Mistral=").append(brain.mistralCalls);
        return sb.toString();
    }

    // ================= COMMANDS =================
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders get a message, and returning true suppresses the
        // usage text.
        if (!(sender instanceof Player)) { sender.sendMessage("Sirf player ke liye."); return true; }
        Player p = (Player) sender;
        if (owner == null) owner = p;
        String c = cmd.getName().toLowerCase(Locale.ROOT);

        if (c.equals("stats")) { p.sendMessage(ChatColor.YELLOW + statsText()); return true; }
        if (c.equals("hud")) { p.sendMessage("HUD " + (hud.toggle(p) ? "chalu" : "band")); return true; }
        // Returning false makes Bukkit show the command's usage. This is reached only for a
        // command name this executor was not registered for.
        if (!c.equals("saathi")) return false;
        if (args.length == 0) { p.sendMessage("/saathi spawn|recall|follow|stop|stats|help"); return true; }

        // The "saathi " prefix guarantees that the default case passes handleText's keyword gate.
        String joined = "saathi " + String.join(" ", args); // reuse text engine
        String reply = switch (args[0].toLowerCase(Locale.ROOT)) {
            case "spawn" -> handleText(p, "saathi lao");
            case "recall" -> handleText(p, "sab wapas aao");
            case "follow" -> handleText(p, "mere peeche aao");
            case "stop" -> handleText(p, "rokdo");
            case "stats" -> statsText();
            case "chest" -> handleText(p, "chest set");
            case "help" -> "Bolo: 'saathi lao', '1 diamond, 2 stone, 3 iron, 4 coal', "
                    + "'ghar banao 9', 'sab wapas aao', 'stats dikhao', 'mere peeche aao', 'rokdo'.";
            default -> handleText(p, joined);
        };
        // Unlike chat, a null reply never reaches the AI. The player is pointed to /saathi help
        // instead.
        p.sendMessage(ChatColor.AQUA + "[Saathi] " + (reply == null ? "Samajh nahi aaya, /saathi help dekho." : reply));
        return true;
    }
}
