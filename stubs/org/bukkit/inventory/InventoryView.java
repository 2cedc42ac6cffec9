// Stand-in for Bukkit's InventoryView.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    final Player player;
    final Inventory top;
    public InventoryView(Player player, Inventory top) { this.player = player; this.top = top; }
    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
}
