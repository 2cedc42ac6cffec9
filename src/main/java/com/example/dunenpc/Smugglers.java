/*
 * Runs smuggling contracts between tagged wandering traders. A main-hand click on a free smuggler
 * creates a contract to carry cargo to the farthest free smuggler in the same world. A click on
 * that destination ends the contract and pays through the Vault economy, scaled by the politics
 * spice tax. Open contracts live in one map keyed by player, which is loaded from smuggling.yml at
 * construction and rewritten whole after every change. A repeating sweep ends expired contracts,
 * colours each loaded smuggler's name by whether it is a contact, and hands the busy contacts to
 * the camps. shutdown stops that timer and retries a failed write.
 */
package com.example.dunenpc;

import com.example.dunerealms.Politics;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

/** Smuggling contracts: carry one Arrakis Smuggler's cargo to another, paid through Vault. */
final class Smugglers implements Listener {
    /** The key that DuneNPC.status counts; only its presence is checked. */
    private static final NamespacedKey KEY = new NamespacedKey("dunecore", "smuggler");
    /** A contract expires 30 real minutes after it was taken. */
    private static final long DURATION = 30 * 60_000L;
    private final DuneNPC plugin;
    private final Economy economy;
    private final Politics politics;
    private final File file;
    /** Keyed by player UUID: a player holds one contract at most. */
    private final Map<UUID, Contract> contracts = new HashMap<>();
    /**
     * Receives the current set of contacts on every sweep.
     */
    private final SmugglerCamps camps;
    private final BukkitTask timer;
    /** True only after a failed write, which shutdown retries. */
    private boolean pendingSave;

    /** An entry whose UUIDs fail to parse is skipped, and the rest still load. */
    Smugglers(DuneNPC plugin, Economy economy, Politics politics) {
        this.plugin = plugin; this.economy = economy; this.politics = politics;
        file = new File(plugin.getDataFolder(), "smuggling.yml");
        // A missing file loads as an empty configuration, so there is no contracts section and the
        // map starts empty.
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = data.getConfigurationSection("contracts");
        if (section != null) for (String key : section.getKeys(false)) try {
            String path = "contracts." + key + ".";
            // Each entry sits under its player's UUID. A missing expires reads as 0, so that
            // contract ends at the first sweep, and a missing at shows as ?.
            contracts.put(UUID.fromString(key), new Contract(UUID.fromString(data.getString(path + "from", "")),
                    UUID.fromString(data.getString(path + "to", "")), data.getLong(path + "expires"), data.getString(path + "at", "?")));
        } catch (IllegalArgumentException ignored) {}
        camps = new SmugglerCamps(plugin);
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // With a 20-tick delay and period, the first sweep runs one second of ticks after
        // construction and then once per second.
        timer = Bukkit.getScheduler().runTaskTimer(plugin, this::sweep, 20, 20);
    }

    void spawnAt(Location location) {
        // Set in the spawn callback, before the trader enters the world. Despawn delay 0: it never leaves.
        location.getWorld().spawn(location, WanderingTrader.class, trader -> {
            trader.setCustomName(ChatColor.GREEN + "Arrakis Smuggler"); trader.setCustomNameVisible(true);
            trader.setPersistent(true); trader.setDespawnDelay(0);
            // This byte is what isSmuggler looks for. The new trader starts with the free-contact
            // green name that sweep also uses.
            trader.getPersistentDataContainer().set(KEY, PersistentDataType.BYTE, (byte) 1);
        });
    }

    private static boolean isSmuggler(Entity entity) {
        // Both checks matter: other wandering traders are never treated as smugglers, and the tag
        // alone doesn't make another entity type one.
        return entity instanceof WanderingTrader && entity.getPersistentDataContainer().has(KEY, PersistentDataType.BYTE);
    }

    private Set<UUID> contacts() {
        Set<UUID> contacts = new HashSet<>();
        // Both ends of every contract count, so a trader is busy as a source or as a destination.
        // With no contracts the set is empty, and each call builds a fresh set.
        contracts.values().forEach(contract -> { contacts.add(contract.from()); contacts.add(contract.to()); });
        return contacts;
    }

    @EventHandler
    public void interact(PlayerInteractEntityEvent event) {
        // Clicks on any other entity are left untouched, including the trade screen of untagged
        // wandering traders.
        if (!isSmuggler(event.getRightClicked())) return;
        // Cancelled for either hand so the trade screen never opens; acts for the main hand only.
        event.setCancelled(true);
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        Entity trader = event.getRightClicked();
        Contract contract = contracts.get(player.getUniqueId());
        // Delivery comes first, then the player's own contract, then the contact's other uses.
        if (contract != null && contract.to().equals(trader.getUniqueId())) {
            // The contract ends and is written before the payment, so a second click at this
            // contact no longer matches here and falls to the branches below.
            contracts.remove(player.getUniqueId()); save();
            // The reward is the configured base times one plus the spice tax: the default 250 with
            // a tax of 0.1 gives 275.
            double amount = plugin.getConfig().getDouble("smugglers.reward", 250) * (1 + politics.spiceTax());
            economy.depositPlayer(player, amount);
            // Rounding to cents is for display only: 253.125 becomes 25312.5, rounds to 25313 and
            // shows 253.13, while the deposit keeps the full amount.
            player.sendMessage(ChatColor.GREEN + "Cargo delivered. Paid " + Math.round(amount * 100) / 100.0 + ".");
            return;
        }
        // A player who holds a contract is only reminded of it at any other smuggler, its own
        // source included, and cannot take a second one.
        if (contract != null) { player.sendMessage(describe(contract)); return; }
        Set<UUID> busy = contacts();
        // A contact already in anyone's contract can't start another, so each smuggler serves one
        // contract at a time.
        if (busy.contains(trader.getUniqueId())) { player.sendMessage(ChatColor.RED + "This contact is busy."); return; }
        // This is checked after the delivery, reminder and busy branches, so open contracts can
        // still be finished or viewed while smugglers are disabled.
        if (!plugin.getConfig().getBoolean("smugglers.enabled", true)) { player.sendMessage("Smugglers are disabled in DuneNPC/config.yml."); return; }
        // The destination is the farthest other smuggler in the same world that is in no contract.
        Location from = trader.getLocation();
        // Only the source's world is scanned, and the comparison is strict, so on equal distance
        // the first one found stays. Example: from x 0, free smugglers at x 10 and x 40 give
        // squared distances 100 and 1600, so x 40 is chosen.
        WanderingTrader destination = null;
        for (WanderingTrader other : trader.getWorld().getEntitiesByClass(WanderingTrader.class)) {
            if (other == trader || !isSmuggler(other) || busy.contains(other.getUniqueId())) continue;
            if (destination == null || from.distanceSquared(other.getLocation()) > from.distanceSquared(destination.getLocation())) destination = other;
        }
        // This is also reached when every other smuggler is busy or stands in another world.
        if (destination == null) { player.sendMessage("No other free contact to deliver to."); return; }
        Location to = destination.getLocation();
        // Expiry is wall-clock time, so it keeps counting while the server is down. at is fixed
        // here, so it stays the spot where the destination stood when the contract was taken.
        contract = new Contract(trader.getUniqueId(), destination.getUniqueId(), System.currentTimeMillis() + DURATION,
                to.getBlockX() + ", " + to.getBlockY() + ", " + to.getBlockZ());
        contracts.put(player.getUniqueId(), contract); save();
        player.sendMessage(ChatColor.GOLD + "Contract taken. " + describe(contract));
    }

    /** Minutes left are rounded up, so a new contract shows 30. */
    private static String describe(Contract contract) {
        // Adding 59,999 before the division rounds up: 61 seconds left gives 120,999 / 60,000 = 2.
        // Past expiry the quotient can turn negative, and max holds it at 0 until the sweep
        // removes the contract.
        long minutes = Math.max(0, (contract.expires() - System.currentTimeMillis() + 59_999) / 60_000);
        return "Deliver the cargo to the contact at " + contract.at() + " within " + minutes + " minutes.";
    }

    /** Every second: ends expired contracts, names each loaded smuggler and keeps the camps. */
    private void sweep() {
        long now = System.currentTimeMillis();
        // removeIf on the entry set deletes straight from the map. A contract ends once expires is
        // not after now, and its owner is told only when online.
        boolean ended = contracts.entrySet().removeIf(entry -> {
            if (entry.getValue().expires() > now) return false;
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null) player.sendMessage(ChatColor.RED + "Your smuggling contract expired.");
            return true;
        });
        // The set is taken after the removals, so contacts of contracts that just expired turn
        // green and are freed in the same sweep.
        Set<UUID> active = contacts();
        // Green: free to roam. Purple: active mission.
        for (World world : Bukkit.getWorlds()) for (WanderingTrader trader : world.getEntitiesByClass(WanderingTrader.class)) {
            // Every loaded world is scanned each second, and the name is set again even when its
            // colour hasn't changed.
            if (isSmuggler(trader)) trader.setCustomName((active.contains(trader.getUniqueId()) ? ChatColor.DARK_PURPLE : ChatColor.GREEN) + "Arrakis Smuggler");
        }
        camps.sync(active);
        // Only expiries cause a write here; renaming and camp work touch no file.
        if (ended) save();
    }

    void command(Player player, String[] args) {
        // args[0] is the subcommand that led here. A missing action becomes the empty string and
        // gets the usage line.
        String action = args.length > 1 ? args[1] : "";
        Contract contract = contracts.get(player.getUniqueId());
        // Usage comes before the contract check, so a wrong action gets the same answer with or
        // without a contract. Cancelling pays nothing and frees both contacts by the next sweep.
        if (!action.equalsIgnoreCase("status") && !action.equalsIgnoreCase("cancel")) player.sendMessage("/dunenpc smuggle status | cancel");
        else if (contract == null) player.sendMessage("No open smuggling contract.");
        else if (action.equalsIgnoreCase("status")) player.sendMessage(describe(contract));
        else { contracts.remove(player.getUniqueId()); save(); player.sendMessage("Smuggling contract cancelled."); }
    }

    /**
     * Includes contracts already past expiry that no sweep has removed yet.
     */
    int activeCount() { return contracts.size(); }

    void shutdown() {
        // The timer stops first, so no sweep runs or writes after shutdown.
        timer.cancel();
        // Each change is written when it happens, so only a failed write is saved again here.
        if (pendingSave) save();
    }

    /** The file is rebuilt from memory, so ended contracts disappear from it. */
    private void save() {
        // The configuration starts empty rather than from the loaded file, so any other keys in
        // smuggling.yml vanish at the first write.
        YamlConfiguration data = new YamlConfiguration();
        contracts.forEach((player, contract) -> {
            String path = "contracts." + player + ".";
            data.set(path + "from", contract.from().toString()); data.set(path + "to", contract.to().toString());
            data.set(path + "expires", contract.expires()); data.set(path + "at", contract.at());
        });
        try {
            data.save(file);
            // The flag is cleared on success so shutdown doesn't write again. After a failure the
            // map is unchanged and the next save writes all of it.
            pendingSave = false;
        } catch (IOException exception) {
            pendingSave = true;
            plugin.getLogger().severe("Cannot save smuggling contracts: " + exception.getMessage());
        }
    }

    /** at: the destination's block position. */
    private record Contract(UUID from, UUID to, long expires, String at) {}
}
