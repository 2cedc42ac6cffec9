// Stand-in for Bukkit's Location.
package org.bukkit;

public class Location {
    final World world;
    final double x, y, z;
    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public World getWorld() { return world; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    /**
     * Worlds are ignored here; Bukkit throws when the two worlds differ.
     */
    public double distanceSquared(Location other) { return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z); }
}
