// Stand-in for Bukkit's Player: messages kept and printed; an operator has every permission.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.*;

public class Player extends Entity implements CommandSender {
    final String name;
    boolean op;
    InventoryView view;
    public final List<String> messages = new ArrayList<>();
    public Player(String name, Location at) { this.name = name; teleport(at); }
    public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    /**
     * A permission is held exactly when op is set, ignoring the grants and defaults that Bukkit
     * checks.
     */
    public boolean hasPermission(String permission) { return op; }
    public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }
    @Override public void sendMessage(String message) { messages.add(message); System.out.println("[" + name + "] " + ChatColor.stripColor(message)); }
    public InventoryView getOpenInventory() { return view; }
    public InventoryView openInventory(Inventory top) { System.out.println("[" + name + " sees " + ChatColor.stripColor(top.getTitle()) + "]"); return view = new InventoryView(this, top); }
    public void closeInventory() { view = null; }
}
