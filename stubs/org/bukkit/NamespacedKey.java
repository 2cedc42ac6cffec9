// Stand-in for Bukkit's NamespacedKey.
package org.bukkit;

/**
 * No checks here, where Bukkit rejects invalid namespace or key characters.
 */
public record NamespacedKey(String namespace, String key) {}
