// Part of the Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.Location;

public class Breeze extends Entity {

    public Breeze(Location location) {
        super(location);
    }
}
