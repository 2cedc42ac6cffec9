// Stand-in for Bukkit's WanderingTrader.
package org.bukkit.entity;

public class WanderingTrader extends Entity {
    /**
     * Unlike this 48000, Bukkit traders spawned by plugins start at 0.
     */
    int despawnDelay = 48_000;
    public int getDespawnDelay() { return despawnDelay; }
    public void setDespawnDelay(int delay) { despawnDelay = delay; }
}
