// Stand-in for Bukkit's JavaPlugin; the host's init sets what plugin.yml gives.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.Logger;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
    final Map<String, Command> commands = new HashMap<>();
    String name;
    File folder;
    YamlConfiguration config;
    boolean enabled;
    public JavaPlugin init(String name, File folder, Collection<String> commandNames) { this.name = name; this.folder = folder; commandNames.forEach(command -> commands.put(command, new Command())); return this; }
    public void onEnable() {}
    public void onDisable() {}
    public String getName() { return name; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { if (this.enabled == enabled) return; this.enabled = enabled; if (enabled) onEnable(); else onDisable(); }
    public File getDataFolder() { return folder; }
    public Logger getLogger() { return Logger.getLogger(name); }
    public Command getCommand(String name) { return commands.get(name); }
    /**
     * Only the file on disk is loaded; Bukkit also attaches the jar's config.yml as defaults.
     */
    public YamlConfiguration getConfig() { return config == null ? config = YamlConfiguration.loadConfiguration(new File(folder, "config.yml")) : config; }
    public void saveConfig() { try { getConfig().save(new File(folder, "config.yml")); } catch (IOException exception) { getLogger().severe("Cannot save config.yml: " + exception.getMessage()); } }
    public void saveDefaultConfig() {
        File file = new File(folder, "config.yml");
        // A missing /config.yml resource fails with NullPointerException here, where Bukkit throws
        // IllegalArgumentException.
        if (!file.exists()) try (InputStream resource = getClass().getResourceAsStream("/config.yml")) { folder.mkdirs(); Files.copy(resource, file.toPath()); } catch (IOException exception) { throw new UncheckedIOException(exception); }
    }
}
