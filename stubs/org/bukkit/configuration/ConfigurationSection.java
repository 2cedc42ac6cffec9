// Stand-in for Bukkit's ConfigurationSection: dotted paths over nested maps.
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
    protected final Map<String, Object> map;
    public ConfigurationSection(Map<String, Object> map) { this.map = map; }
    /**
     * The deep flag is ignored, so only top-level keys come back; with true, Bukkit also lists
     * nested dotted paths.
     */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }
    public Object get(String path) { Object node = map; for (String part : path.split("\\.")) node = node instanceof Map<?, ?> section ? section.get(part) : null; return node; }
    public void set(String path, Object value) {
        Map<String, Object> node = map; String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) node = (Map<String, Object>) node.computeIfAbsent(parts[i], key -> new LinkedHashMap<>());
        if (value == null) node.remove(parts[parts.length - 1]); else node.put(parts[parts.length - 1], value);
    }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof Map<?, ?> section ? new ConfigurationSection((Map<String, Object>) section) : null; }
    public String getString(String path, String def) { Object value = get(path); return value == null ? def : value.toString(); }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number value ? value.intValue() : def; }
    public long getLong(String path) { return get(path) instanceof Number value ? value.longValue() : 0; }
    public double getDouble(String path, double def) { return get(path) instanceof Number value ? value.doubleValue() : def; }
    /**
     * Every element is turned into text here, while Bukkit keeps only strings and primitive
     * wrappers.
     */
    public List<String> getStringList(String path) { return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of(); }
}
