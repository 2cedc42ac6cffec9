// Stand-in for Bukkit's World: sand up to y 63, air above; chunks loaded until the host unloads them.
package org.bukkit;

import java.util.*;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.*;

public class World {
    final String name;
    final UUID uid = UUID.randomUUID();
    final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    final Set<List<Integer>> unloaded = new HashSet<>();
    final List<Entity> entities = new ArrayList<>();
    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public UUID getUID() { return uid; }
    public Location getSpawnLocation() { return new Location(this, .5, 64, .5); }
    public int getMaxHeight() { return 320; }
    public BlockData getBlockData(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Bukkit.createBlockData(y < 64 ? Material.SAND : Material.AIR)); }
    public void setBlockData(int x, int y, int z, BlockData data) { blocks.put(List.of(x, y, z), data); }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    /** The highest block that blocks motion or holds a fluid. */
    public int getHighestBlockYAt(int x, int z) { int y = 319; while (y > 63 && getBlockAt(x, y, z).isPassable() && !getBlockAt(x, y, z).isLiquid()) y--; return y; }
    public Chunk getChunkAt(Location at) { return new Chunk(List.of(at.getBlockX() >> 4, at.getBlockZ() >> 4)); }
    public boolean isChunkLoaded(int x, int z) { return !unloaded.contains(List.of(x, z)); }
    public boolean unloadChunk(int x, int z) { return unloaded.add(List.of(x, z)); }
    public WorldBorder getWorldBorder() { return new WorldBorder(); }
    /**
     * Returns the live list, where Bukkit returns a new list on each call.
     */
    public List<Entity> getEntities() { return entities; }
    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) { return entities.stream().filter(type::isInstance).map(type::cast).toList(); }
    /**
     * Compares positions only, where Bukkit tests entity bounding boxes against the box.
     */
    public List<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        return entities.stream().filter(entity -> { Location l = entity.getLocation(); return Math.abs(l.x - at.x) <= x && Math.abs(l.y - at.y) <= y && Math.abs(l.z - at.z) <= z; }).toList();
    }
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<T> callback) {
        // Only a Villager or WanderingTrader can be made, where Bukkit spawns any entity type.
        T entity = type.cast(type == Villager.class ? new Villager() : new WanderingTrader());
        entity.teleport(at); callback.accept(entity); entities.add(entity);
        return entity;
    }

    public final class Chunk { private final List<Integer> key; Chunk(List<Integer> key) { this.key = key; } public boolean load() { unloaded.remove(key); return true; } }

    public static final class WorldBorder { public boolean isInside(Location at) { return Math.abs(at.x) <= 29_999_984 && Math.abs(at.z) <= 29_999_984; } }
}
