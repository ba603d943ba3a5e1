// Part of the Paper API stand-in.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    private final InventoryType type;
    private final InventoryHolder holder;
    private final ItemStack[] items;

    public Inventory(InventoryType type, int size, InventoryHolder holder) {
        this.type = type;
        this.holder = holder;
        items = new ItemStack[size];
    }

    public InventoryType getType() {
        return type;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setContents(ItemStack[] contents) {
        // Here shorter arrays throw and extras are ignored; Bukkit rejects longer arrays and
        // clears slots past shorter ones.
        System.arraycopy(contents, 0, items, 0, items.length);
    }
}
