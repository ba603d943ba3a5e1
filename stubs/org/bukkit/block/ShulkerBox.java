// Part of the Paper API stand-in.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

public class ShulkerBox extends Container {

    public ShulkerBox(Block block) {
        super(block, InventoryType.SHULKER_BOX);
    }

    public boolean update() {
        // Only returns true; Bukkit writes the snapshot back to the block.
        return true;
    }

    public ShulkerBox copy() {
        ShulkerBox copy = new ShulkerBox(null);
        for (int i = 0; i < getInventory().getSize(); i++) {
            ItemStack item = getInventory().getItem(i);
            copy.getInventory().setItem(i, item == null ? null : item.clone());
        }
        return copy;
    }
}
