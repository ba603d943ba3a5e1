// Part of the Paper API stand-in.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of a view; the cursor is the clicking player's. */
public class InventoryClickEvent extends InventoryInteractEvent implements Cancellable {

    private final int rawSlot;
    private final ClickType click;
    private final int hotbarKey;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this(view, rawSlot, click, -1);
    }

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, int hotbarKey) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.hotbarKey = hotbarKey;
    }

    public Inventory getClickedInventory() {
        return view.getInventory(rawSlot);
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT;
    }

    public int getHotbarButton() {
        return hotbarKey;
    }

    public ItemStack getCurrentItem() {
        return view.getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack item) {
        view.setItem(rawSlot, item);
    }

    public ItemStack getCursor() {
        return view.getPlayer().getItemOnCursor();
    }

    public void setCursor(ItemStack item) {
        view.getPlayer().setItemOnCursor(item);
    }
}
