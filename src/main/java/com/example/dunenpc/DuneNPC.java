/*
 * Plugin entry point for Dune NPCs. On enable it copies legacy data files from the core plugin
 * and, only when config.yml is first created, imports settings from the core and terrain plugins.
 * It then requires a Vault economy before it builds the smuggler handler and registers the command
 * and listeners. It places one tagged, immobile, invulnerable villager near the spawn of each
 * listed planet world, and a right-click on that villager turns into a travel command. The
 * /dunenpc command routes subcommands by permission, and its chest menu re-dispatches the same
 * subcommands on the next tick.
 */
package com.example.dunenpc;

import com.example.dunerealms.DuneCore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class DuneNPC extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {
    /**
     * World names, compared after lowercasing in ensureGuildNpc, that receive a Guild Navigator; a
     * world named "Arrakis" matches "arrakis".
     */
    private static final Set<String> PLANETS = Set.of("arrakis", "caladan", "kaitain", "giedi_prime", "sigma_draconis_iv");

    private DuneCore core;
    private Smugglers smugglers;
    private NamespacedKey guildKey;

    public DuneCore core() {
        return core;
    }

    @Override
    public void onEnable() {
        // The result is used unchecked by migrateData and core.politics(), so DuneCore must
        // already be enabled when this runs.
        core = (DuneCore) Bukkit.getPluginManager().getPlugin("DuneCore");
        // Checked before saveDefaultConfig writes the file, so the flag is true only on the first
        // run; it gates the one-time settings import below.
        boolean firstConfig = !new File(getDataFolder(), "config.yml").exists();
        saveDefaultConfig();
        try {
            // Runs before Smugglers is constructed, so any copied file is already in this plugin's
            // data folder by then.
            migrateData();
        } catch (IOException exception) {
            getLogger().severe("NPC data migration failed: " + exception.getMessage());
            // A failed copy disables the plugin and returns, so no command, listener or NPC is set
            // up.
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        if (firstConfig) {
            ConfigurationSection old = core.getConfig().getConfigurationSection("smugglers");
            // Copies each top-level key under the core plugin's smugglers section as is, e.g.
            // core's smugglers.enabled becomes this plugin's smugglers.enabled.
            if (old != null) old.getKeys(false).forEach(key -> getConfig().set("smugglers." + key, old.get(key)));
            Plugin terrain = Bukkit.getPluginManager().getPlugin("DuneTerrain");
            // The terrain value is carried over only when that plugin is a JavaPlugin; otherwise
            // whatever saveDefaultConfig wrote stays.
            if (terrain instanceof JavaPlugin javaPlugin) getConfig().set("guild-npc.enabled", javaPlugin.getConfig().getBoolean("guild-npc.enabled", true));
            // Saved once so the imported values persist, and the import never repeats because
            // config.yml now exists.
            saveConfig();
        }
        var registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        // Without an economy provider the plugin disables itself before the key, handler, command
        // and listeners are set; onDisable copes because smugglers stays null.
        if (registration == null) {
            getLogger().severe("Vault economy unavailable.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // Shared marker used by spawning, the duplicate check, right-click handling and status
        // counting; any villager holding a BYTE under it counts as a navigator.
        guildKey = new NamespacedKey("dunerealms", "guild");
        smugglers = new Smugglers(this, registration.getProvider(), core.politics());
        Objects.requireNonNull(getCommand("dunenpc")).setExecutor(this);
        Objects.requireNonNull(getCommand("dunenpc")).setTabCompleter(this);
        Bukkit.getPluginManager().registerEvents(this, this);
        // Deferred one tick so that worlds already loaded at enable get a navigator; worlds loaded
        // later are handled by worldLoaded.
        Bukkit.getScheduler().runTask(this, () -> Bukkit.getWorlds().forEach(this::ensureGuildNpc));
    }

    @Override
    public void onDisable() {
        // Null when onEnable stopped early, so only a fully built handler is shut down.
        if (smugglers != null) smugglers.shutdown();
    }

    private void migrateData() throws IOException {
        // A file is copied only when the source exists and the destination does not, so this
        // plugin's data is never overwritten, reruns do nothing, and the core's files stay in
        // place.
        for (String name : List.of("smuggling.yml", "smuggler-camps.yml")) {
            File source = new File(core.getDataFolder(), name);
            File destination = new File(getDataFolder(), name);
            if (source.isFile() && !destination.exists()) {
                Files.copy(source.toPath(), destination.toPath());
                getLogger().info("Copied " + name + " from DuneCore; legacy file kept as backup.");
            }
        }
    }

    @EventHandler
    public void worldLoaded(WorldLoadEvent event) {
        Bukkit.getScheduler().runTask(this, () -> ensureGuildNpc(event.getWorld()));
    }

    private void ensureGuildNpc(World world) {
        // Skips worlds outside PLANETS, and skips all worlds when guild-npc.enabled is false; a
        // missing key counts as true.
        if (!PLANETS.contains(world.getName().toLowerCase(Locale.ROOT)) || !getConfig().getBoolean("guild-npc.enabled", true)) return;
        Location spawn = world.getSpawnLocation();
        // Loads the spawn chunk so the nearby-entity scan can see a navigator placed earlier.
        world.getChunkAt(spawn).load();
        // Any tagged villager within 12 blocks horizontally and 8 vertically of spawn means one
        // already exists, which keeps repeated loads and enables from stacking navigators.
        for (Entity entity : world.getNearbyEntities(spawn, 12, 8, 12)) {
            if (entity instanceof Villager && entity.getPersistentDataContainer().has(guildKey, PersistentDataType.BYTE)) return;
        }
        // Searches a 7 by 7 grid of columns centred two blocks east of spawn, with dz varying
        // fastest. It spawns at the first column whose top block is solid and neither cactus nor
        // magma, with two passable blocks above it, the lower one not liquid, below the build
        // limit and inside the border. For example, spawn (100, 64, 50) gives centre (102, 50) and
        // first candidate (99, 47). If no column fits, nothing spawns.
        int x = spawn.getBlockX() + 2, z = spawn.getBlockZ();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int bx = x + dx, bz = z + dz;
                int y = world.getHighestBlockYAt(bx, bz);
                Material ground = world.getBlockAt(bx, y, bz).getType();
                // Centre of the block above the ground, so the villager stands on top of it.
                Location location = new Location(world, bx + .5, y + 1, bz + .5);
                if (y + 2 < world.getMaxHeight() && ground.isSolid() && ground != Material.CACTUS && ground != Material.MAGMA_BLOCK
                        && world.getBlockAt(bx, y + 1, bz).isPassable() && world.getBlockAt(bx, y + 2, bz).isPassable()
                        && !world.getBlockAt(bx, y + 1, bz).isLiquid()
                        && world.getWorldBorder().isInside(location)) {
                    spawnNavigator(location);
                    return;
                }
            }
        }
    }

    private void spawnNavigator(Location location) {
        // The consumer runs before the entity joins the world, so the tag and flags are present
        // from its first tick.
        location.getWorld().spawn(location, Villager.class, villager -> {
            villager.setCustomName(ChatColor.LIGHT_PURPLE + "Spacing Guild Navigator");
            villager.setCustomNameVisible(true);
            villager.setProfession(Villager.Profession.CLERIC);
            villager.setAI(false);
            villager.setInvulnerable(true);
            villager.setSilent(true);
            villager.setPersistent(true);
            // This tag is what ensureGuildNpc, navigator and status look for.
            villager.getPersistentDataContainer().set(guildKey, PersistentDataType.BYTE, (byte) 1);
        });
    }

    @EventHandler
    public void navigator(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof Villager) || !event.getRightClicked().getPersistentDataContainer().has(guildKey, PersistentDataType.BYTE)) return;
        // Cancelled for both hands so the trade screen never opens, but the command is sent only
        // for the main hand because the event fires once per hand.
        event.setCancelled(true);
        if (event.getHand() == EquipmentSlot.HAND) Bukkit.dispatchCommand(event.getPlayer(), "duneess travel");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders are refused, since every branch needs a player's location or inventory.
        if (!(sender instanceof Player player)) { sender.sendMessage("Run this command in-game."); return true; }
        // Checked before any operator test, so any player can use smuggle; the handler receives
        // the full args array with "smuggle" at index 0.
        if (args.length > 0 && args[0].equalsIgnoreCase("smuggle")) { smugglers.command(player, args); return true; }
        if (args.length > 0 && args[0].equalsIgnoreCase("guildnpc")) {
            // Gated by the dune.admin permission rather than operator status; it places the
            // navigator at the player's exact spot with no planet check or duplicate scan.
            if (!player.hasPermission("dune.admin")) { player.sendMessage("Admin only."); return true; }
            spawnNavigator(player.getLocation()); player.sendMessage("Guild Navigator placed."); return true;
        }
        // Every remaining subcommand, including the bare command, requires operator status.
        if (!player.isOp()) { player.sendMessage(ChatColor.RED + "Operators only. Right-click an Arrakis Smuggler for missions."); return true; }
        if (args.length == 0 || args[0].equalsIgnoreCase("admin")) { openAdmin(player); return true; }
        if (args[0].equalsIgnoreCase("smuggler")) {
            if (!getConfig().getBoolean("smugglers.enabled", true)) { player.sendMessage("Smugglers are disabled in DuneNPC/config.yml."); return true; }
            // The world-name check ignores case, so a world named ARRAKIS also accepts smugglers.
            if (!player.getWorld().getName().equalsIgnoreCase("arrakis")) { player.sendMessage("Spawn smugglers on Arrakis."); return true; }
            smugglers.spawnAt(player.getLocation()); player.sendMessage("Arrakis Smuggler placed."); return true;
        }
        if (args[0].equalsIgnoreCase("status")) { status(player); return true; }
        // Unknown subcommands fall through to this usage line.
        player.sendMessage("/dunenpc admin | guildnpc | smuggler | status | smuggle status | smuggle cancel");
        return true;
    }

    private void status(Player player) {
        int guild = 0, traders = 0;
        for (World world : Bukkit.getWorlds()) {
            // Only entities in loaded chunks are counted; traders are matched by a dunecore
            // smuggler tag, not by guildKey.
            for (Villager villager : world.getEntitiesByClass(Villager.class)) if (villager.getPersistentDataContainer().has(guildKey, PersistentDataType.BYTE)) guild++;
            for (WanderingTrader trader : world.getEntitiesByClass(WanderingTrader.class)) if (trader.getPersistentDataContainer().has(new NamespacedKey("dunecore", "smuggler"), PersistentDataType.BYTE)) traders++;
        }
        player.sendMessage(ChatColor.GOLD + "DuneNPC: " + guild + " loaded Guild Navigators, " + traders + " loaded smugglers, " + smugglers.activeCount() + " open contracts.");
    }

    /**
     * Marker holder: the click and drag handlers recognise this menu by the holder type of the top
     * inventory, not by its title.
     */
    private static final class Menu implements InventoryHolder { Inventory inventory; @Override public Inventory getInventory() { return inventory; } }

    void openAdmin(Player player) {
        // Checked again so any caller of this package-level method gets the same operator gate.
        if (!player.isOp()) { player.sendMessage(ChatColor.RED + "Operators only."); return; }
        Menu menu = new Menu();
        menu.inventory = Bukkit.createInventory(menu, 27, ChatColor.GOLD + "DuneNPC | NPC Administration");
        // All 27 slots get blank panes first; slots 10, 12, 14 and 22 map to actions in click,
        // while slot 16 only shows information.
        for (int slot = 0; slot < 27; slot++) menu.inventory.setItem(slot, icon(Material.BLACK_STAINED_GLASS_PANE, " "));
        menu.inventory.setItem(10, icon(Material.VILLAGER_SPAWN_EGG, "Place Guild Navigator", "Spawn at your position; opens Guild travel."));
        menu.inventory.setItem(12, icon(Material.WANDERING_TRADER_SPAWN_EGG, "Place Arrakis Smuggler", "Spawn at your position on Arrakis."));
        menu.inventory.setItem(14, icon(Material.WRITABLE_BOOK, "NPC and Mission Status", "Show loaded NPC counts and active contracts."));
        menu.inventory.setItem(16, icon(Material.CLOCK, "Quest Camp Guide", "Green: free to roam. Purple: active mission.", "Active contacts are stationary and lit.", "Missions expire after 30 real minutes."));
        menu.inventory.setItem(22, icon(Material.BLAZE_ROD, "Back to Dune Admin"));
        player.openInventory(menu.inventory);
    }

    private ItemStack icon(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material); ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + name);
        // Each lore line is prefixed with gray; an empty lore array gives an empty lore list.
        meta.setLore(Arrays.stream(lore).map(line -> ChatColor.GRAY + line).toList());
        item.setItemMeta(meta); return item;
    }

    @EventHandler
    public void click(InventoryClickEvent event) {
        // Any click is cancelled while this menu is on top, including clicks in the player's own
        // inventory, so no item moves in either.
        if (!(event.getView().getTopInventory().getHolder() instanceof Menu)) return;
        event.setCancelled(true);
        // Clicks outside the menu's own slots stop here once they are cancelled.
        if (!(event.getWhoClicked() instanceof Player player) || event.getClickedInventory() != event.getView().getTopInventory()) return;
        // E.g. raw slot 12 gives "smuggler", which is dispatched as "dunenpc smuggler".
        String action = switch (event.getRawSlot()) {
            case 10 -> "guildnpc";
            case 12 -> "smuggler";
            case 14 -> "status";
            case 22 -> "back";
            default -> "";
        };
        if (action.isEmpty()) return;
        // Closing and dispatching run on the next tick rather than inside the click event;
        // operator status is checked again at that point, and a player who has logged off gets
        // nothing.
        Bukkit.getScheduler().runTask(this, () -> {
            if (!player.isOnline()) return;
            player.closeInventory();
            if (!player.isOp()) return;
            Bukkit.dispatchCommand(player, action.equals("back") ? "dune admin" : "dunenpc " + action);
        });
    }

    /**
     * Drags are cancelled whenever this menu is open, since a drag could spread items into menu
     * slots.
     */
    @EventHandler public void drag(InventoryDragEvent event) { if (event.getView().getTopInventory().getHolder() instanceof Menu) event.setCancelled(true); }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Operators see every first-level subcommand and others only smuggle; matching is by
        // prefix on the lowercased input, e.g. "St" gives status.
        if (args.length == 1) return (sender.isOp() ? List.of("admin", "guildnpc", "smuggler", "status", "smuggle") : List.of("smuggle")).stream().filter(item -> item.startsWith(args[0].toLowerCase(Locale.ROOT))).toList();
        if (args.length == 2 && args[0].equalsIgnoreCase("smuggle")) return List.of("status", "cancel").stream().filter(item -> item.startsWith(args[1].toLowerCase(Locale.ROOT))).toList();
        return List.of();
    }
}
