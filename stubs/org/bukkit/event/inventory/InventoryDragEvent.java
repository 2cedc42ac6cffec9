// Stand-in for Bukkit's InventoryDragEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends Event {
    final InventoryView view;
    public InventoryDragEvent(InventoryView view) { this.view = view; }
    public InventoryView getView() { return view; }
}
