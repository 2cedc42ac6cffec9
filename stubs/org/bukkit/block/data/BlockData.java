// Stand-in for Bukkit's BlockData.
package org.bukkit.block.data;

import java.util.Locale;
import org.bukkit.Material;

public class BlockData {
    final Material material;
    public BlockData(Material material) { this.material = material; }
    public Material getMaterial() { return material; }
    /**
     * Omits states such as cactus age, which Bukkit's string lists.
     */
    public String getAsString() { return "minecraft:" + material.name().toLowerCase(Locale.ROOT); }
}
