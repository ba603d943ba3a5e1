// Part of the Paper API stand-in.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks as the server is advanced by ticks, 20 a second. */
public class BukkitScheduler {

    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long currentTick;

    void schedule(BukkitRunnable task, long delay) {
        task.nextTick = currentTick + Math.max(1, delay);
        tasks.add(task);
    }

    public void runTask(JavaPlugin plugin, Runnable runnable) {
        schedule(new BukkitRunnable() {
            @Override
            public void run() {
                runnable.run();
            }
        }, 1);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitRunnable task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.nextTick != currentTick) continue;
                task.run();
                // A period of zero runs once here, whereas Bukkit treats it as one tick and
                // repeats.
                if (task.period > 0) {
                    task.nextTick += task.period;
                } else {
                    task.cancel();
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }
}
