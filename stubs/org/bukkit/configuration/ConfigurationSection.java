/* Stand-in for the Paper API (not Paper): YAML values under dotted paths. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes nested maps by dotted paths; unlike Bukkit, where getKeys(true) also lists
 * every nested path, this stub ignores the flag and gives only the top keys.
 */
public class ConfigurationSection {
    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) { this.map = map; }

    public Object get(String path) {
        Object o = map;
        for (String key : path.split("\\.")) o = o instanceof Map<?, ?> m ? m.get(key) : null;
        return o;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> m = map;
        for (int i = 0; i < keys.length - 1; i++) m = (Map<String, Object>) m.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        m.put(keys[keys.length - 1], value);
    }

    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public String getString(String path, String def) {
        Object o = get(path);
        return o == null ? def : o.toString();
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) out.add(String.valueOf(o));
        return out;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : null;
    }

    /** The keys right under this section (deep listing is not used here). */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
}
