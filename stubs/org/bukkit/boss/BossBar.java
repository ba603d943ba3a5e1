// Part of the Paper API stand-in.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {

    private final List<Player> players = new ArrayList<>();
    private final BarStyle style;
    private String title;
    private BarColor color;
    private double progress = 1.0;
    private boolean visible = true;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) players.add(player);
    }

    public void removeAll() {
        players.clear();
    }

    public List<Player> getPlayers() {
        return List.copyOf(players);
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        // Takes any value, unlike Bukkit, which throws IllegalArgumentException outside 0.0 to
        // 1.0.
        this.progress = progress;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(BarColor color) {
        this.color = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
