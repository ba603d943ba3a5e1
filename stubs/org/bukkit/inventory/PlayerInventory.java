// Part of the Paper API stand-in.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** 36 slots, the hotbar first (the main hand holds slot 0), and the off hand. */
public class PlayerInventory extends Inventory {

    private ItemStack itemInOffHand;

    public PlayerInventory(HumanEntity holder) {
        super(InventoryType.PLAYER, 36, holder);
    }

    public ItemStack getItemInOffHand() {
        return itemInOffHand;
    }

    public void setItemInOffHand(ItemStack item) {
        itemInOffHand = item;
    }

    public ItemStack getItem(EquipmentSlot slot) {
        return slot == EquipmentSlot.OFF_HAND ? itemInOffHand : getItem(0);
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (slot == EquipmentSlot.OFF_HAND) {
            itemInOffHand = item;
        } else {
            setItem(0, item);
        }
    }
}
