// Part of the Paper API stand-in.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class AnvilInventory extends Inventory {

    public AnvilInventory() {
        super(InventoryType.ANVIL, 3, null);
    }

    public ItemStack getFirstItem() {
        return getItem(0);
    }

    public ItemStack getSecondItem() {
        return getItem(1);
    }
}
