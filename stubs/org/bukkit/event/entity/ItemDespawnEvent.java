// Part of the Paper API stand-in.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;

public class ItemDespawnEvent extends EntityEvent implements Cancellable {

    public ItemDespawnEvent(Item item) {
        super(item);
    }

    @Override
    public Item getEntity() {
        return (Item) entity;
    }
}
