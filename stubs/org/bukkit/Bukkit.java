// Stand-in for the Bukkit server: one in-memory server that the example host drives.
package org.bukkit;

import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Light;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class Bukkit {
    static PluginManager plugins;
    static ServicesManager services;
    static BukkitScheduler scheduler;
    static List<World> worlds;
    static List<Player> players;

    public static void reset() { plugins = new PluginManager(); services = new ServicesManager(); scheduler = new BukkitScheduler(); worlds = new ArrayList<>(); players = new ArrayList<>(); }
    public static PluginManager getPluginManager() { return plugins; }
    public static ServicesManager getServicesManager() { return services; }
    public static BukkitScheduler getScheduler() { return scheduler; }
    public static List<World> getWorlds() { return worlds; }
    public static World getWorld(UUID id) { return worlds.stream().filter(world -> world.getUID().equals(id)).findAny().orElse(null); }
    public static Entity getEntity(UUID id) { return worlds.stream().flatMap(world -> world.getEntities().stream()).filter(entity -> entity.getUniqueId().equals(id)).findAny().orElse(null); }
    public static Player getPlayer(UUID id) { return players.stream().filter(player -> player.getUniqueId().equals(id)).findAny().orElse(null); }
    public static List<Player> getOnlinePlayers() { return players; }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title); }
    public static BlockData createBlockData(Material material) { return material == Material.LIGHT ? new Light() : new BlockData(material); }
    /**
     * States in brackets are dropped, so any light string gives level 15; Bukkit parses them.
     */
    public static BlockData createBlockData(String data) { return createBlockData(Material.valueOf(data.replaceAll("minecraft:|\\[.*", "").toUpperCase(Locale.ROOT))); }

    public static boolean dispatchCommand(CommandSender sender, String line) {
        if (sender instanceof Player player) System.out.println(player.getName() + " issued server command: /" + line);
        String[] words = line.split(" ", -1);
        for (JavaPlugin plugin : plugins.plugins.values()) if (plugin.isEnabled() && plugin.getCommand(words[0]) != null) return plugin.getCommand(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    public static final class PluginManager {
        final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
        final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();
        public JavaPlugin getPlugin(String name) { return plugins.get(name); }
        public void enablePlugin(JavaPlugin plugin) { plugins.put(plugin.getName(), plugin); plugin.setEnabled(true); }
        /**
         * Services stay registered here, unlike Bukkit, which also unregisters the plugin's
         * services.
         */
        public void disablePlugin(JavaPlugin plugin) {
            if (!plugin.isEnabled()) return;
            plugin.setEnabled(false);
            listeners.values().removeIf(plugin::equals);
            scheduler.tasks.stream().filter(task -> task.getOwner() == plugin).forEach(BukkitTask::cancel);
        }
        public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.put(listener, plugin); }
        public void callEvent(Event event) {
            // Handlers run in registration order, ignoring priority and ignoreCancelled, and a
            // handler's exception is rethrown, where Bukkit logs it and continues.
            for (Listener listener : new ArrayList<>(listeners.keySet())) for (Method method : listener.getClass().getMethods()) try {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) { method.setAccessible(true); method.invoke(listener, event); }
            } catch (ReflectiveOperationException exception) { throw new IllegalStateException(exception); }
        }
    }

    public static final class ServicesManager {
        final Map<Class<?>, Object> providers = new HashMap<>();
        /**
         * There is no owner or priority, so a second provider replaces the first, where Bukkit
         * keeps every provider and serves the highest priority.
         */
        public <T> void register(Class<T> service, T provider) { providers.put(service, provider); }
        public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) { return providers.containsKey(service) ? new RegisteredServiceProvider<>(service.cast(providers.get(service))) : null; }
    }

    public record RegisteredServiceProvider<T>(T getProvider) {}

    public static final class BukkitScheduler {
        final List<BukkitTask> tasks = new ArrayList<>();
        long tick;
        public BukkitTask runTask(JavaPlugin plugin, Runnable task) { return runTaskTimer(plugin, task, 1, 0); }
        public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) { BukkitTask scheduled = new BukkitTask(plugin, task, tick + Math.max(1, delay), period); tasks.add(scheduled); return scheduled; }
        public void tick() { tick++; new ArrayList<>(tasks).forEach(task -> task.run(tick)); tasks.removeIf(BukkitTask::isCancelled); }
    }
}
