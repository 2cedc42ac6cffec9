// Stand-in for Bukkit's Villager.
package org.bukkit.entity;

public class Villager extends Entity {
    public enum Profession { CLERIC }
    /**
     * The profession is not stored.
     */
    public void setProfession(Profession profession) {}
}
