// Part of the Paper API stand-in.
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;

    /**
     * Stores type only; others dropped.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
    }

    public PotionEffectType getType() {
        return type;
    }
}
