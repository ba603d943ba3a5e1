// Part of the Paper API stand-in.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Ignores the plugin and returns no task, unlike Bukkit.
 */
public abstract class BukkitRunnable implements Runnable {

    long nextTick;
    long period;
    boolean cancelled;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.period = period;
        Bukkit.getScheduler().schedule(this, delay);
    }

    public void cancel() {
        cancelled = true;
    }
}
