// Stand-in for Bukkit's YamlConfiguration, on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
    public YamlConfiguration() { super(new LinkedHashMap<>()); }
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // Errors are swallowed silently, where Bukkit logs them, so an unreadable file gives an
        // empty config.
        try (Reader reader = new FileReader(file)) { Map<String, Object> loaded = new Yaml().load(reader); if (loaded != null) config.map.putAll(loaded); } catch (Exception ignored) {}
        return config;
    }
    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml().dump(map));
    }
}
