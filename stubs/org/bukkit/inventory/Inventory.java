// Stand-in for Bukkit's Inventory.
package org.bukkit.inventory;

public class Inventory {
    final InventoryHolder holder;
    final ItemStack[] items;
    final String title;
    public Inventory(InventoryHolder holder, int size, String title) { this.holder = holder; items = new ItemStack[size]; this.title = title; }
    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
}
