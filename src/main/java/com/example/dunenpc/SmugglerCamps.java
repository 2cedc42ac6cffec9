/*
 * Freezes the active smuggler traders and keeps temporary light blocks around them, backed by a
 * YAML journal. The constructor reloads each trader's saved movement flags and despawn delay, and
 * each planned light with its original block data and owning trader IDs, so the state outlives
 * restarts. sync takes the IDs of the currently active traders. It captures and saves each new
 * trader's settings before changing anything, freezes active traders, restores inactive loaded
 * ones, places or removes lights in loaded chunks, and saves again after any change.
 */
package com.example.dunenpc;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Light;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.util.Vector;

/** Keeps quest contacts still while reversibly lighting nearby camp blocks. */
final class SmugglerCamps {
    private final DuneNPC plugin;
    private final File file;
    private final YamlConfiguration journal;
    /**
     * Original settings keyed by trader UUID; an entry stays until the trader is inactive and
     * loaded at the same time.
     */
    private final Map<UUID, Camp> camps = new HashMap<>();
    /**
     * Keyed by world UUID and block coordinates, so two traders planning the same block share one
     * Lamp and both become its owners.
     */
    private final Map<String, Lamp> lamps = new HashMap<>();
    /** True only when the in-memory journal is ahead of the committed YAML file. */
    private boolean pendingSave;

    SmugglerCamps(DuneNPC plugin) {
        this.plugin = plugin;
        file = new File(plugin.getDataFolder(), "smuggler-camps.yml");
        journal = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = journal.getConfigurationSection("camps");
        // Entries whose key or world is not a valid UUID are skipped; missing booleans read as
        // false and a missing despawn as 48000.
        if (section != null) for (String key : section.getKeys(false)) try {
            String path = "camps." + key + ".";
            camps.put(UUID.fromString(key), new Camp(UUID.fromString(journal.getString(path + "world", "")),
                    journal.getBoolean(path + "ai"), journal.getBoolean(path + "gravity"),
                    journal.getBoolean(path + "collidable"), journal.getBoolean(path + "invulnerable"),
                    journal.getInt(path + "despawn", 48_000)));
        } catch (IllegalArgumentException ignored) {}
        section = journal.getConfigurationSection("lamps");
        // One invalid owner UUID discards the whole lamp entry; a missing original falls back to
        // air.
        if (section != null) for (String key : section.getKeys(false)) try {
            String path = "lamps." + key + ".";
            Set<UUID> owners = new HashSet<>();
            for (String owner : journal.getStringList(path + "owners")) owners.add(UUID.fromString(owner));
            lamps.put(key, new Lamp(UUID.fromString(journal.getString(path + "world", "")),
                    journal.getInt(path + "x"), journal.getInt(path + "y"), journal.getInt(path + "z"),
                    journal.getString(path + "original", "minecraft:air"), owners));
        } catch (IllegalArgumentException ignored) {}
    }

    /** Freezes active quest traders and restores the ones no longer active; other wandering traders are ignored. */
    void sync(Set<UUID> active) {
        boolean changed = false;
        for (UUID id : active) {
            Entity entity = Bukkit.getEntity(id);
            // Only loaded traders not yet tracked are captured; an ID whose entity is not loaded
            // is retried on a later sync.
            if (entity instanceof WanderingTrader trader && !camps.containsKey(id)) {
                camps.put(id, new Camp(trader.getWorld().getUID(), trader.hasAI(), trader.hasGravity(),
                        trader.isCollidable(), trader.isInvulnerable(), trader.getDespawnDelay()));
                planLights(id, trader.getLocation());
                changed = true;
            }
        }
        // Persist newly captured state before its first mutation.
        if (changed) pendingSave = true;
        // If saving fails, sync returns before any trader or block changes, so the file holds
        // originals for every trader that gets frozen.
        if (pendingSave && !save()) return;
        for (UUID id : active) {
            if (!camps.containsKey(id)) continue;
            Entity entity = Bukkit.getEntity(id);
            if (entity instanceof WanderingTrader trader) {
                // Applied on every sync, not only at capture, so the trader stays still and its
                // despawn delay stays at the maximum.
                trader.setAI(false); trader.setGravity(false); trader.setCollidable(false);
                trader.setInvulnerable(true); trader.setVelocity(new Vector());
                trader.setDespawnDelay(Integer.MAX_VALUE);
            }
        }
        Iterator<Map.Entry<UUID, Camp>> iterator = camps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Camp> entry = iterator.next();
            // Inactive traders are restored only when loaded; an unloaded one keeps its entry for
            // a later sync.
            if (active.contains(entry.getKey())) continue;
            Entity entity = Bukkit.getEntity(entry.getKey());
            if (entity instanceof WanderingTrader trader) {
                Camp camp = entry.getValue();
                trader.setAI(camp.ai()); trader.setGravity(camp.gravity());
                trader.setCollidable(camp.collidable());
                trader.setInvulnerable(camp.invulnerable()); trader.setDespawnDelay(camp.despawn());
                iterator.remove(); changed = true;
            }
        }
        Iterator<Map.Entry<String, Lamp>> lampIterator = lamps.entrySet().iterator();
        while (lampIterator.hasNext()) {
            Lamp lamp = lampIterator.next().getValue();
            World world = Bukkit.getWorld(lamp.world());
            // Lamps in unknown worlds or unloaded chunks wait for a later sync; x >> 4 gives the
            // chunk coordinate, e.g. x = -5 gives chunk -1.
            if (world == null || !world.isChunkLoaded(lamp.x() >> 4, lamp.z() >> 4)) continue;
            Block block = world.getBlockAt(lamp.x(), lamp.y(), lamp.z());
            boolean inUse = lamp.owners().stream().anyMatch(active::contains);
            if (inUse) {
                // A light is placed only into an empty block, so anything built there in the
                // meantime is kept; the check repeats on each sync.
                if (block.isEmpty()) {
                    Light light = (Light) Bukkit.createBlockData(Material.LIGHT);
                    // Level 15 matches isCampLight, which later decides whether the block is
                    // restored.
                    light.setLevel(15); block.setBlockData(light, true);
                }
            } else {
                // Only a block that still matches the camp light is restored to its original state.
                if (isCampLight(block.getBlockData())) block.setBlockData(Bukkit.createBlockData(lamp.original()), true);
                // The entry is dropped even when the block no longer matched, so a block that was
                // replaced is left as it is.
                lampIterator.remove(); changed = true;
            }
        }
        // This save's result is ignored; a failure leaves pendingSave set, and the next sync
        // retries the save before freezing anyone.
        if (changed) { pendingSave = true; save(); }
    }

    /** Matches the level 15, non-waterlogged light block placed for camps. */
    static boolean isCampLight(BlockData data) {
        return data instanceof Light light && light.getLevel() == 15 && !light.isWaterlogged();
    }

    private void planLights(UUID owner, Location location) {
        World world = location.getWorld();
        // Lights go two blocks above the trader's feet block, and none are planned when that
        // height reaches the build limit.
        int y = location.getBlockY() + 2;
        if (y >= world.getMaxHeight()) return;
        // The trader's column plus four diagonal corners 4 blocks out; a trader at (10, 64, 20)
        // plans (10, 66, 20), (6, 66, 16), (6, 66, 24), (14, 66, 16) and (14, 66, 24).
        int[][] offsets = { {0, 0}, {-4, -4}, {-4, 4}, {4, -4}, {4, 4} };
        for (int[] offset : offsets) {
            int x = location.getBlockX() + offset[0], z = location.getBlockZ() + offset[1];
            // Positions in unloaded chunks are skipped for good, since planning happens only once
            // per trader.
            if (!world.isChunkLoaded(x >> 4, z >> 4)) continue;
            Block block = world.getBlockAt(x, y, z);
            String key = world.getUID() + "_" + x + "_" + y + "_" + z;
            Lamp existing = lamps.get(key);
            // An existing lamp only gains this owner; a new one is recorded only for an empty
            // block, keeping its data string so removal can put it back.
            if (existing != null) existing.owners().add(owner);
            else if (block.isEmpty()) lamps.put(key, new Lamp(world.getUID(), x, y, z,
                    block.getBlockData().getAsString(), new HashSet<>(Set.of(owner))));
        }
    }

    private boolean save() {
        // Both sections are cleared and rewritten from memory, so removed camps and lamps drop out
        // of the file.
        journal.set("camps", null); journal.set("lamps", null);
        camps.forEach((id, camp) -> {
            String path = "camps." + id + ".";
            journal.set(path + "world", camp.world().toString()); journal.set(path + "ai", camp.ai());
            journal.set(path + "gravity", camp.gravity()); journal.set(path + "collidable", camp.collidable());
            journal.set(path + "invulnerable", camp.invulnerable()); journal.set(path + "despawn", camp.despawn());
        });
        lamps.forEach((id, lamp) -> {
            String path = "lamps." + id + ".";
            journal.set(path + "world", lamp.world().toString());
            journal.set(path + "x", lamp.x()); journal.set(path + "y", lamp.y()); journal.set(path + "z", lamp.z());
            journal.set(path + "original", lamp.original());
            journal.set(path + "owners", lamp.owners().stream().map(UUID::toString).toList());
        });
        try {
            journal.save(file);
            // pendingSave is cleared only after a successful write.
            pendingSave = false;
            return true;
        } catch (IOException exception) {
            plugin.getLogger().severe("Cannot save smuggler camp restoration journal: " + exception.getMessage());
            return false;
        }
    }

    /**
     * A trader's settings as captured before the first freeze, written back on restore.
     */
    private record Camp(UUID world, boolean ai, boolean gravity, boolean collidable,
                        boolean invulnerable, int despawn) {}
    /**
     * owners is a mutable set because planLights adds further traders to an existing lamp.
     */
    private record Lamp(UUID world, int x, int y, int z, String original, Set<UUID> owners) {}
}
