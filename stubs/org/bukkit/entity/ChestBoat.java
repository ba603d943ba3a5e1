// Part of the Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A storage entity: the plugin knows it by its class name. */
public class ChestBoat extends Entity implements InventoryHolder {

    private final Inventory inventory = new Inventory(InventoryType.CHEST, 27, this);

    public ChestBoat(Location location) {
        super(location);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
