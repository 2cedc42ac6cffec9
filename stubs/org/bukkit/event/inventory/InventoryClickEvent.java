// Stand-in for Bukkit's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends Event {
    final InventoryView view;
    final int rawSlot;
    public InventoryClickEvent(InventoryView view, int rawSlot) { this.view = view; this.rawSlot = rawSlot; }
    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    public Entity getWhoClicked() { return view.getPlayer(); }
    /**
     * Bottom slots give null, while Bukkit gives the player's own inventory.
     */
    public Inventory getClickedInventory() { return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : null; }
}
