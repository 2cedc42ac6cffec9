// Stand-in for Bukkit's Entity: the flags that the plug-in sets and reads.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

public class Entity {
    final UUID id = UUID.randomUUID();
    final PersistentDataContainer data = new PersistentDataContainer();
    Location location;
    String customName;
    boolean ai = true, gravity = true, collidable = true, invulnerable;
    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public boolean teleport(Location location) { this.location = location; return true; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    /**
     * setCustomNameVisible, setSilent, setPersistent and setVelocity store nothing here, so
     * nothing can read them back.
     */
    public void setCustomNameVisible(boolean visible) {}
    public boolean hasAI() { return ai; }
    public void setAI(boolean ai) { this.ai = ai; }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public boolean isCollidable() { return collidable; }
    public void setCollidable(boolean collidable) { this.collidable = collidable; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void setSilent(boolean silent) {}
    public void setPersistent(boolean persistent) {}
    public void setVelocity(Vector velocity) {}
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public static final class PersistentDataContainer {
        final Map<NamespacedKey, Object> values = new HashMap<>();
        /**
         * The type is ignored here, while Bukkit also requires the stored value to match it.
         */
        public boolean has(NamespacedKey key, PersistentDataType<?> type) { return values.containsKey(key); }
        public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }
    }
}
