// Stand-in for Bukkit's Block: a place in its world.
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.block.data.BlockData;

public class Block {
    final World world;
    final int x, y, z;
    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public BlockData getBlockData() { return world.getBlockData(x, y, z); }
    /**
     * The physics flag is ignored; Bukkit runs physics updates when it is true.
     */
    public void setBlockData(BlockData data, boolean physics) { world.setBlockData(x, y, z, data); }
    public Material getType() { return getBlockData().getMaterial(); }
    public boolean isEmpty() { return getType() == Material.AIR; }
    public boolean isPassable() { return !getType().isSolid(); }
    public boolean isLiquid() { return getType() == Material.WATER; }
}
