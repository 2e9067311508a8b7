package com.fenvivio.saathiai;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

/** Ek worker ka state: job queue, backpack load, session stats. */
public class Worker {
    public final int index;          // 0,1,2...
    public final String name;
    public Entity body;              // worker ka entity
    public Object citizensNpc;       // Citizens NPC
    public String jobLabel = "idle"; // stats me dikhane ke liye
    public boolean following = false;
    public boolean paused = false;
    public final Deque<Action> queue = new ArrayDeque<>();
    /**
     * Stats report the size of this list as the number of stacks carried.
     */
    public final List<ItemStack> load = new ArrayList<>();
    /**
     * This is per session only and is never written to disk. The all-time totals live in
     * StatsStore.
     */
    public final Map<Material, Integer> minedSession = new LinkedHashMap<>();
    public long jobStartedAt = 0;
    public Location home;

    /** Ek single step: kahan jaana hai aur kaunsa block rakhna hai. */
    public static class Action {
        public final Location at;
        public final Material place; // kaunsa block rakhna hai
        public Action(Location at, Material place) { this.at = at; this.place = place; }
    }

    /**
     * Index is the worker's position, and the chat digit minus one selects it.
     */
    public Worker(int index, String name) { this.index = index; this.name = name; }

    public int totalMined() {
        int t = 0;
        for (int v : minedSession.values()) t += v;
        return t;
    }

    /**
     * A first entry starts at n, and later entries add to the existing count.
     */
    public void addMined(Material m, int n) { minedSession.merge(m, n, Integer::sum); }
}
