// Part of the Paper API stand-in.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;

/** An item: getItemMeta hands out a copy and setItemMeta keeps one; an amount of 0 leaves it empty. */
public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        meta = type == Material.AIR ? null
                : type == Material.SHULKER_BOX ? new BlockStateMeta(new ShulkerBox(null))
                : type == Material.BUNDLE ? new BundleMeta() : new ItemMeta();
    }

    public Material getType() {
        return amount > 0 ? type : Material.AIR;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        // Accepts any meta; Bukkit returns false when the meta does not apply to this item's
        // material.
        return true;
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return meta != null && meta.getEnchants().containsKey(enchantment);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = getItemMeta();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
