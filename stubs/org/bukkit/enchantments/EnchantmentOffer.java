// Part of the Paper API stand-in.
package org.bukkit.enchantments;

public class EnchantmentOffer {

    private final Enchantment enchantment;
    private final int enchantmentLevel;

    /**
     * Drops cost, which Bukkit keeps for getCost.
     */
    public EnchantmentOffer(Enchantment enchantment, int enchantmentLevel, int cost) {
        this.enchantment = enchantment;
        this.enchantmentLevel = enchantmentLevel;
    }

    public Enchantment getEnchantment() {
        return enchantment;
    }

    public int getEnchantmentLevel() {
        return enchantmentLevel;
    }
}
