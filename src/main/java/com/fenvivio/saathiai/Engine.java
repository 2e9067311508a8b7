package com.fenvivio.saathiai;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/** Owns workers: bodies (Citizens NPC if present, else armor-stand body),
 *  follow behavior, and a tick loop that executes each worker's action queue. */
public class Engine {

    private final SaathiAI plugin;
    public final List<Worker> workers = new ArrayList<>();
    public Location baseChest;

    public Engine(SaathiAI plugin) { this.plugin = plugin; }

    public Worker spawnWorker(Player owner, int index) {
        List<String> names = plugin.getConfig().getStringList("workers.names");
        // Falls back to the list position, e.g. index 3 with two configured names gives "Worker4".
        String name = index < names.size() ? names.get(index) : "Worker" + (index + 1);
        Worker w = new Worker(index, name);
        // Each worker spawns 1+index blocks along x so bodies do not stack. Home is where the
        // owner stood at spawn time.
        Location at = owner.getLocation().clone().add(1 + index, 0, 1);
        w.home = owner.getLocation().clone();

        if (!tryCitizens(w, at)) {
            // Fallback body: armor stand with name tag.
            ArmorStand stand = owner.getWorld().spawn(at, ArmorStand.class);
            stand.setCustomName(name);
            stand.setCustomNameVisible(true);
            // Gravity is off so the stand stays where moveTowards teleports it, and Y comes only
            // from findGroundY.
            stand.setGravity(false);
            stand.setInvulnerable(true);
            w.body = stand;
        }
        workers.add(w);
        return w;
    }

    /** Uses Citizens via reflection only if the plugin exists at runtime. */
    private boolean tryCitizens(Worker w, Location at) {
        try {
            // Checked before any reflection, because Class.forName would throw without the plugin.
            // Throwable is caught so linkage errors also lead to the armor-stand body.
            if (Bukkit.getPluginManager().getPlugin("Citizens") == null) return false;
            Class<?> apiCls = Class.forName("net.citizensnpcs.api.CitizensAPI");
            Object registry = apiCls.getMethod("getNPCRegistry").invoke(null);
            Object npc = registry.getClass().getMethod("createNPC", EntityType.class, String.class)
                    .invoke(registry, EntityType.PLAYER, w.name);
            npc.getClass().getMethod("spawn", Location.class).invoke(npc, at);
            Object entity = npc.getClass().getMethod("getEntity").invoke(npc);
            // If the NPC has no entity after spawning, the caller builds an armor stand instead.
            if (!(entity instanceof Entity e)) return false;
            w.body = e;
            w.citizensNpc = npc;
            return true;
        } catch (Throwable t) {
            plugin.getLogger().warning("Citizens spawn failed, fallback body used: " + t.getMessage());
            return false;
        }
    }

    /** Step toward a location. A Citizens NPC is handed to its navigator;
     *  otherwise the body is teleported a short step and snapped to the ground. */
    public void moveTowards(Worker w, Location dest) {
        if (w.body == null || !w.body.isValid()) return;
        if (w.citizensNpc != null) {
            try {
                Object navigator = w.citizensNpc.getClass().getMethod("getNavigator").invoke(w.citizensNpc);
                navigator.getClass().getMethod("setTarget", Location.class).invoke(navigator, dest);
                return;
            } catch (Throwable ignored) {}
        }
        Location loc = w.body.getLocation();
        Vector dir = dest.toVector().subtract(loc.toVector());
        dir.setY(0);
        double dist = dir.length();
        // Within 0.3 blocks horizontally counts as arrived. Each call moves 0.35 blocks, so one
        // call per tick is 7 blocks per second.
        if (dist < 0.3) return;
        dir.normalize().multiply(0.35);
        Location next = loc.clone().add(dir);
        // Snap to the ground under the next point.
        next.setY(findGroundY(next));
        next.setDirection(dir);
        w.body.teleport(next);
    }

    /** Find a standable Y at this x/z by scanning down from a little above. */
    private double findGroundY(Location at) {
        World wd = at.getWorld();
        int x = at.getBlockX(), z = at.getBlockZ();
        // The scan starts 1 above so a one-block step up is found, and returns one above the
        // first solid block. If nothing is solid, the Y is kept.
        int startY = Math.min(at.getBlockY() + 1, wd.getMaxHeight() - 1);
        for (int y = startY; y > wd.getMinHeight(); y--) {
            if (wd.getBlockAt(x, y, z).getType().isSolid()) return y + 1.0;
        }
        return at.getY();
    }

    public void start() {
        new BukkitRunnable() {
            int tick = 0;
            @Override public void run() {
                tick++;
                int mineBps = plugin.getConfig().getInt("mine-blocks-per-second", 2);
                int buildBps = plugin.getConfig().getInt("build-blocks-per-second", 20);
                for (Worker w : workers) {
                    if (w.paused || w.body == null || !w.body.isValid()) continue;
                    boolean mining = w.jobLabel.startsWith("mine");
                    // 20 ticks/sec: mining acts once every few ticks, building places several blocks per tick
                    int perTick = mining ? (tick % Math.max(1, 20 / Math.max(1, mineBps)) == 0 ? 1 : 0) : Math.max(1, buildBps / 20);
                    for (int i = 0; i < perTick; i++) stepAction(w);
                    // The job completes when its queue drains. finishJob sets "idle", so it fires
                    // once per job.
                    if (w.queue.isEmpty() && w.jobLabel != null && !w.jobLabel.equals("idle") && !w.jobLabel.startsWith("follow")) {
                        finishJob(w);
                    }
                    // follow owner, in the owner's world only (distance throws across worlds)
                    if (w.following && plugin.owner != null && w.queue.isEmpty()) {
                        Location t = plugin.owner.getLocation();
                        if (w.body.getWorld().equals(t.getWorld()) && w.body.getLocation().distance(t) > 3) moveTowards(w, t);
                    }
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    private void stepAction(Worker w) {
        Worker.Action a = w.queue.peek();
        if (a == null) return;
        // move toward the centre of the action's block
        if (w.body.getLocation().distance(a.at) > 4.5) { moveTowards(w, a.at.clone().add(0.5, 0, 0.5)); return; }
        w.queue.poll();
        Block b = a.at.getBlock();
        if (a.place == null) {
            // Air and bedrock are consumed without effect, which also absorbs duplicate breaks
            // queued by the ore probes.
            if (b.getType() == Material.AIR || b.getType() == Material.BEDROCK) return;
            for (ItemStack drop : b.getDrops()) {
                w.load.add(drop.clone());
                w.addMined(drop.getType(), drop.getAmount());
                plugin.stats.add(w.name, drop.getType(), drop.getAmount());
            }
            // record the ore type itself
            if (b.getType().name().endsWith("_ORE") || b.getType() == Material.ANCIENT_DEBRIS) {
                // Amount 0 records the ore type itself even when its drops are a different item.
                w.addMined(b.getType(), 0);
            }
            b.setType(Material.AIR);
            swing(w);
        } else {
            // Placement only replaces air, water or grass. Any other block is left alone, but the
            // action is still consumed.
            if (b.getType() == Material.AIR || b.getType() == Material.WATER
                    || b.getType() == Material.SHORT_GRASS || b.getType() == Material.TALL_GRASS) {
                b.setType(a.place);
                swing(w);
            }
        }
    }

    private void swing(Worker w) {
        if (w.body instanceof LivingEntity le) {
            le.swingMainHand();
        }
    }

    private void finishJob(Worker w) {
        String done = w.jobLabel;
        w.jobLabel = "idle";
        if (plugin.owner != null) {
            plugin.owner.sendMessage(ChatColor.GREEN + "[Saathi] " + w.name + ": kaam pura - " + done
                    + ". Kul mine is job me: " + w.totalMined() + " items.");
        }
        deposit(w);
    }

    public void deposit(Worker w) {
        if (baseChest == null || w.load.isEmpty()) return;
        Block b = baseChest.getBlock();
        if (!(b.getState() instanceof Chest chest)) return;
        List<ItemStack> overflow = new ArrayList<>();
        // Items go into the state's snapshot, which update() below writes to the chest.
        for (ItemStack it : w.load) {
            Map<Integer, ItemStack> left = chest.getSnapshotInventory().addItem(it);
            overflow.addAll(left.values());
        }
        // Whatever did not fit stays in load for the next deposit. If there is no chest, the whole
        // load is kept.
        w.load.clear();
        w.load.addAll(overflow);
        chest.update();
    }

    public void recallAll() {
        for (Worker w : workers) {
            w.queue.clear();
            w.following = false;
            w.jobLabel = "wapas (recall)";
            if (w.home != null && w.body != null) {
                // Beyond 40 blocks, or with no Citizens navigator to walk it, the body teleports
                // beside home. Otherwise the navigator takes it home, and jobLabel is reset to idle
                // right after.
                if (w.citizensNpc == null || w.body.getLocation().distance(w.home) > 40) w.body.teleport(w.home.clone().add(1, 0, 1));
                else moveTowards(w, w.home);
            }
            deposit(w);
            w.jobLabel = "idle";
        }
    }

    public void stopAll() {
        for (Worker w : workers) { w.queue.clear(); w.jobLabel = "idle"; w.following = false; }
    }

    /* ---------- Near-only job generators ---------- */

    /** Stair down to the ore's level, then a 36-block 1x2 tunnel that also breaks nearby target ore. */
    public void assignMine(Worker w, String oreWord, Player owner) {
        Location start = w.body != null ? w.body.getLocation() : owner.getLocation();
        start = start.clone();
        // Tunnel direction follows where the owner is facing.
        Vector fwd = owner.getLocation().getDirection().setY(0).normalize();
        // The facing is snapped to its dominant axis, e.g. direction (0.8, 0.6) gives dx=1, dz=0.
        int dx = Math.abs(fwd.getX()) > Math.abs(fwd.getZ()) ? (fwd.getX() > 0 ? 1 : -1) : 0;
        int dz = dx == 0 ? (fwd.getZ() > 0 ? 1 : -1) : 0;

        int targetY;
        switch (oreWord) {
            case "diamond" -> targetY = -54;
            case "iron" -> targetY = 16;
            case "coal" -> targetY = 44;
            case "gold" -> targetY = -16;
            // An unknown ore gives one stair step below the start.
            default -> targetY = start.getBlockY() - 1;
        }
        int y = start.getBlockY();
        int x = start.getBlockX(), z = start.getBlockZ();

        // stair down to target level
        while (y > targetY) {
            // carve a 3-high step one level lower
            x += dx; z += dz; y -= 1;
            addBreak(w, x, y, z);
            addBreak(w, x, y + 1, z);
            addBreak(w, x, y + 2, z);
        }

        // tunnel 36 blocks ahead as a 1x2 corridor, also breaking target ore found around it
        Set<String> wanted = oreSet(oreWord);
        for (int i = 0; i < 36; i++) {
            x += dx; z += dz;
            addBreak(w, x, y, z); addBreak(w, x, y + 1, z);
            // Probes a 3x4x3 box around each corridor column as the world is now, at assign time.
            // Ore exposed later is not rescanned.
            for (int s = -1; s <= 1; s++) { // side probes for the ore
                for (int hy = -1; hy <= 2; hy++) {
                    for (int hs = -1; hs <= 1; hs++) {
                        Block scan = start.getWorld().getBlockAt(x + s, y + hy, z + hs);
                        if (wanted.contains(scan.getType().name())) addBreak(w, x + s, y + hy, z + hs);
                    }
                }
            }
            // i=7,15,23,31 gives four torches. Each is queued after its column's breaks, so the
            // cell is air when placement runs.
            if (i % 8 == 7) { // torch every 8
                w.queue.add(new Worker.Action(new Location(start.getWorld(), x, y, z), Material.TORCH));
            }
        }
        w.jobLabel = "mine:" + oreWord;
        w.jobStartedAt = System.currentTimeMillis();
    }

    private Set<String> oreSet(String oreWord) {
        switch (oreWord) {
            case "diamond" -> { return Set.of("DIAMOND_ORE", "DEEPSLATE_DIAMOND_ORE"); }
            case "iron" -> { return Set.of("IRON_ORE", "DEEPSLATE_IRON_ORE"); }
            case "coal" -> { return Set.of("COAL_ORE", "DEEPSLATE_COAL_ORE"); }
            case "gold" -> { return Set.of("GOLD_ORE", "DEEPSLATE_GOLD_ORE"); }
            default -> { return Set.of("IRON_ORE", "COAL_ORE", "DIAMOND_ORE", "DEEPSLATE_DIAMOND_ORE",
                        "GOLD_ORE", "DEEPSLATE_IRON_ORE", "DEEPSLATE_COAL_ORE", "DEEPSLATE_GOLD_ORE"); }
        }
    }

    private void addBreak(Worker w, int x, int y, int z) {
        // resolve world from the worker's body; skip without a body
        World world = w.body != null ? w.body.getWorld() : null;
        // Without a body nothing is queued, so assignMine then queues only torches.
        if (world == null) return;
        w.queue.add(new Worker.Action(new Location(world, x, y, z), null));
    }

    /** Build a size x size house: plank floor and roof, walls of the given material,
     *  a door gap in the front and glass panes in the side walls. */
    public void assignHouse(Worker w, Player owner, int size, Material wall) {
        // The house corner sits 3 blocks off the owner. The floor is at y0-1, walls run from y0 to
        // y0+3 and the roof is at y0+4.
        Location o = owner.getLocation().clone().add(3, 0, 3);
        World world = o.getWorld();
        int h = 4;
        int x0 = o.getBlockX(), y0 = o.getBlockY(), z0 = o.getBlockZ();
        // floor
        for (int x = 0; x < size; x++)
            for (int z = 0; z < size; z++)
                w.queue.add(new Worker.Action(new Location(world, x0 + x, y0 - 1, z0 + z), Material.OAK_PLANKS));
        // walls (front row z0 gets a door gap; side walls get windows at middle height)
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < size; x++) {
                // front & back
                addPlaceSkip(w, world, x0 + x, y0 + y, z0, wall, x == size / 2 && y < 2); // door gap
                w.queue.add(new Worker.Action(new Location(world, x0 + x, y0 + y, z0 + size - 1), wall));
            }
            // Corners are skipped because the front and back rows already cover them. Glass goes
            // at y=2 on even z.
            for (int z = 1; z < size - 1; z++) {
                Material side = (y == 2 && z % 2 == 0) ? Material.GLASS_PANE : wall;
                Material otherSide = (y == 2 && z % 2 == 0) ? Material.GLASS_PANE : wall;
                w.queue.add(new Worker.Action(new Location(world, x0, y0 + y, z0 + z), side));
                w.queue.add(new Worker.Action(new Location(world, x0 + size - 1, y0 + y, z0 + z), otherSide));
            }
        }
        // roof
        for (int x = 0; x < size; x++)
            for (int z = 0; z < size; z++)
                w.queue.add(new Worker.Action(new Location(world, x0 + x, y0 + h, z0 + z), Material.OAK_PLANKS));
        w.jobLabel = "build:ghar " + size + "x" + size;
        w.jobStartedAt = System.currentTimeMillis();
    }

    private void addPlaceSkip(Worker w, World world, int x, int y, int z, Material m, boolean skip) {
        if (!skip) w.queue.add(new Worker.Action(new Location(world, x, y, z), m));
    }

    public Worker byIndex(int i) {
        // Matches the worker's index field, not its list position.
        for (Worker w : workers) if (w.index == i) return w;
        return null;
    }

    public Worker freeWorker() {
        for (Worker w : workers) if (w.queue.isEmpty() && w.jobLabel.equals("idle")) return w;
        // An idle worker is preferred, otherwise the first worker even if busy. This returns null
        // only when there are no workers.
        return workers.isEmpty() ? null : workers.get(0);
    }
}
