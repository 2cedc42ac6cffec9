// Stand-in for Bukkit's ChatColor.
package org.bukkit;

public enum ChatColor {
    DARK_PURPLE('5'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), LIGHT_PURPLE('d');
    final char code;
    ChatColor(char code) { this.code = code; }
    @Override public String toString() { return "\u00a7" + code; }
    /**
     * Removes § with any next character, where Bukkit removes only valid codes.
     */
    public static String stripColor(String text) { return text.replaceAll("\u00a7.", ""); }
}
