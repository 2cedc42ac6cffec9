// Stand-in for Bukkit's Material: the ones used.
package org.bukkit;

public enum Material {
    AIR(false), SAND(true), CACTUS(true), MAGMA_BLOCK(true), WATER(false), LIGHT(false),
    BLACK_STAINED_GLASS_PANE(false), VILLAGER_SPAWN_EGG(false), WANDERING_TRADER_SPAWN_EGG(false), WRITABLE_BOOK(false), CLOCK(false), BLAZE_ROD(false);
    final boolean solid;
    Material(boolean solid) { this.solid = solid; }
    public boolean isSolid() { return solid; }
}
