// Stand-in for Bukkit's Light block data, never waterlogged here.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class Light extends BlockData {
    int level = 15;
    public Light() { super(Material.LIGHT); }
    public int getLevel() { return level; }
    /**
     * Any level is kept; Bukkit throws outside 0–15.
     */
    public void setLevel(int level) { this.level = level; }
    public boolean isWaterlogged() { return false; }
    @Override public String getAsString() { return super.getAsString() + "[level=" + level + ",waterlogged=false]"; }
}
