// Part of the Paper API stand-in.
package org.bukkit.boss;

public enum BarColor {
    PURPLE, BLUE, RED
}
