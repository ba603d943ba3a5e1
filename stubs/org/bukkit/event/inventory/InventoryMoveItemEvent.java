// Part of the Paper API stand-in.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** An item moved between inventories, as a hopper does. */
public class InventoryMoveItemEvent extends Event implements Cancellable {

    private final Inventory destination;
    private ItemStack item;

    public InventoryMoveItemEvent(ItemStack item, Inventory destination) {
        this.item = item;
        this.destination = destination;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public Inventory getDestination() {
        return destination;
    }
}
