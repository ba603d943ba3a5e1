// Part of the Paper API stand-in.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityCombustEvent extends EntityEvent implements Cancellable {

    public EntityCombustEvent(Entity entity) {
        super(entity);
    }
}
