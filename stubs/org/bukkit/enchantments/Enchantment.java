// Part of the Paper API stand-in.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** A registry, by vanilla key, of the enchantments that the plugin names. */
public final class Enchantment {

    private static final Map<NamespacedKey, Enchantment> REGISTRY = new HashMap<>();

    public static final Enchantment VANISHING_CURSE = register("vanishing_curse");
    public static final Enchantment BINDING_CURSE = register("binding_curse");
    public static final Enchantment EFFICIENCY = register("efficiency");
    public static final Enchantment UNBREAKING = register("unbreaking");
    public static final Enchantment MENDING = register("mending");
    public static final Enchantment SHARPNESS = register("sharpness");
    public static final Enchantment SMITE = register("smite");
    public static final Enchantment BANE_OF_ARTHROPODS = register("bane_of_arthropods");
    public static final Enchantment BREACH = register("breach");
    public static final Enchantment DENSITY = register("density");
    public static final Enchantment WIND_BURST = register("wind_burst");
    public static final Enchantment FIRE_ASPECT = register("fire_aspect");
    public static final Enchantment KNOCKBACK = register("knockback");
    public static final Enchantment LOOTING = register("looting");
    public static final Enchantment SWEEPING_EDGE = register("sweeping_edge");

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    private static Enchantment register(String key) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(key));
        REGISTRY.put(enchantment.key, enchantment);
        return enchantment;
    }

    /**
     * Knows only the fifteen keys registered above, so any other vanilla enchantment gives null
     * here, unlike Bukkit's full registry.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return REGISTRY.get(key);
    }

    public static Enchantment getByName(String name) {
        return getByKey(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)));
    }

    public NamespacedKey getKey() {
        return key;
    }
}
