// Part of the Paper API stand-in.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** The state of a block that holds a 27-slot inventory (a chest, a shulker box). */
public class Container extends BlockState implements InventoryHolder {

    private final Inventory inventory;

    public Container(Block block, InventoryType type) {
        super(block);
        inventory = new Inventory(type, 27, this);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
