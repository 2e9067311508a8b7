/* Stand-in for the Paper API (not Paper): a YAML file read and written through SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads and saves a YAML file; save here does not create missing parent folders, which Bukkit's
 * save does before writing.
 */
public class YamlConfiguration extends ConfigurationSection {
    public YamlConfiguration() { super(new LinkedHashMap<>()); }

    /** A missing file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.exists()) return c;
        try (Reader r = new FileReader(file, StandardCharsets.UTF_8)) {
            Map<String, Object> m = new Yaml().load(r);
            if (m != null) c.map.putAll(m);
        } catch (IOException e) {
            System.out.println("Cannot load " + file + ": " + e);
        }
        return c;
    }

    public void save(File file) throws IOException {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer w = new FileWriter(file, StandardCharsets.UTF_8)) { new Yaml(o).dump(map, w); }
    }
}
