// Part of the Paper API stand-in.
package org.bukkit;

public enum Particle {
    SMOKE, TRIAL_SPAWNER_DETECTION_OMINOUS, PORTAL, ENCHANT, SOUL_FIRE_FLAME, ELECTRIC_SPARK, SOUL, EXPLOSION_EMITTER
}
