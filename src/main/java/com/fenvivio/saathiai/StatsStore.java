/*
 * Keeps mined counts for each worker in stats.yml, both as an all-time total and as a per-day
 * total per material. The file is loaded once at construction and rewritten after every add. The
 * public methods are synchronized on the instance, so concurrent adds never interleave their
 * read-modify-write steps. Paths take the form workers.<name>.all.<MATERIAL> and
 * workers.<name>.day.<date>.<MATERIAL>.
 */
package com.fenvivio.saathiai;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Roz worker-wise mined stats save karta hai (stats.yml me). */
public class StatsStore {
    private final File file;
    private final YamlConfiguration yml;

    public StatsStore(File dir) {
        this.file = new File(dir, "stats.yml");
        // A missing file loads as an empty configuration, so every count starts at zero.
        this.yml = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Uses the ISO year-month-day form in the JVM's default time zone, so each calendar day gets
     * its own section.
     */
    private String today() { return LocalDate.now().toString(); }

    public synchronized void add(String worker, Material mat, int n) {
        // total (all-time)
        String k = "workers." + worker + ".";
        // getInt yields 0 for an absent path, so the first add of 5 coal stores 5 and a second add
        // of 3 stores 8.
        yml.set(k + "all." + mat.name(), yml.getInt(k + "all." + mat.name()) + n);
        // roz ka
        String dk = k + "day." + today() + "." + mat.name();
        yml.set(dk, yml.getInt(dk) + n);
        // The whole file is written on every add. The path is built from mat.name(), which
        // matchMaterial in getAllMap maps back to the Material.
        save();
    }

    public synchronized int getAll(String worker, Material mat) {
        return yml.getInt("workers." + worker + ".all." + mat.name());
    }

    public synchronized Map<Material, Integer> getAllMap(String worker) {
        Map<Material, Integer> m = new LinkedHashMap<>();
        ConfigurationSection s = yml.getConfigurationSection("workers." + worker + ".all");
        if (s != null) for (String key : s.getKeys(false)) {
            Material mm = Material.matchMaterial(key);
            if (mm != null) m.put(mm, s.getInt(key));
        }
        return m;
    }

    /**
     * IOException is swallowed, so a failed write leaves the counts only in memory until a later
     * save succeeds.
     */
    private void save() { try { yml.save(file); } catch (IOException ignored) { } }
}
