// Stand-in for Bukkit's PlayerInteractEntityEvent, fired once per hand.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEntityEvent extends Event {
    final Player player;
    final Entity clicked;
    final EquipmentSlot hand;
    public PlayerInteractEntityEvent(Player player, Entity clicked, EquipmentSlot hand) { this.player = player; this.clicked = clicked; this.hand = hand; }
    public Player getPlayer() { return player; }
    public Entity getRightClicked() { return clicked; }
    public EquipmentSlot getHand() { return hand; }
}
