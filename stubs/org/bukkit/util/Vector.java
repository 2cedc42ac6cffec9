// Stand-in for Bukkit's Vector.
package org.bukkit.util;

/**
 * It holds no coordinates, unlike Bukkit's Vector.
 */
public class Vector {}
