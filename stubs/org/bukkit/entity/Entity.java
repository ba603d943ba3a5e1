// Part of the Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final Location location;
    private boolean removed;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean isValid() {
        return !removed;
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
    }
}
