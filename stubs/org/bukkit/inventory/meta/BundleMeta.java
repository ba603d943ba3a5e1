// Part of the Paper API stand-in.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class BundleMeta extends ItemMeta {

    private List<ItemStack> items = new ArrayList<>();

    public List<ItemStack> getItems() {
        return items.stream().map(ItemStack::clone).toList();
    }

    public void addItem(ItemStack item) {
        items.add(item.clone());
    }

    @Override
    public BundleMeta clone() {
        BundleMeta copy = (BundleMeta) super.clone();
        copy.items = new ArrayList<>(getItems());
        return copy;
    }
}
