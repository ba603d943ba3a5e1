// Part of the Paper API stand-in.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;

/** A crafting table: slot 0 is the result, slots 1 to 9 the grid. */
public class CraftingInventory extends Inventory {

    public CraftingInventory() {
        super(InventoryType.WORKBENCH, 10, null);
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }

    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(getContents(), 1, 10);
    }

    public void setMatrix(ItemStack[] matrix) {
        for (int i = 0; i < 9; i++) {
            setItem(i + 1, matrix[i]);
        }
    }
}
