// Stand-in for Bukkit's CommandSender: the console, an operator, unless a player.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    /**
     * Every sender counts as an operator unless it overrides this, which Bukkit does not assume.
     */
    default boolean isOp() { return true; }
}
