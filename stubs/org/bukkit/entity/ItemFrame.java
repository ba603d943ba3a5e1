// Part of the Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemFrame extends Entity {

    private ItemStack item;

    public ItemFrame(Location location) {
        super(location);
    }

    /**
     * Null when empty, unlike Paper's air stack.
     */
    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
