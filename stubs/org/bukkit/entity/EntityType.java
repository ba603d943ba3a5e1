// Part of the Paper API stand-in.
package org.bukkit.entity;

import java.util.function.Function;

import org.bukkit.Location;

public enum EntityType {
    BREEZE(Breeze::new);

    private final Function<Location, Entity> factory;

    EntityType(Function<Location, Entity> factory) {
        this.factory = factory;
    }

    public Entity create(Location location) {
        return factory.apply(location);
    }
}
