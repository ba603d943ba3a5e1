// Part of the Paper API stand-in.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The host: loads the plugin named by plugin.yml, keeps players and worlds, dispatches commands. */
public class Server {

    private final List<Player> onlinePlayers = new ArrayList<>();
    private final List<World> worlds = new ArrayList<>(List.of(new World("world")));
    private final List<BossBar> bossBars = new ArrayList<>();
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private Map<String, Map<String, Object>> commands;
    private JavaPlugin plugin;

    public Server() {
        Bukkit.setServer(this);
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin enablePlugin(File dataFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, (String) description.get("name"), dataFolder);
        plugin.onEnable();
        return plugin;
    }

    public void shutdown() {
        plugin.onDisable();
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        for (Map.Entry<String, Map<String, Object>> entry : commands.entrySet()) {
            Object aliases = entry.getValue().getOrDefault("aliases", List.of());
            if (label.equals(entry.getKey()) || ((List<?>) aliases).contains(label)) {
                // Returns onCommand's result; Bukkit's dispatchCommand returns true whenever a
                // command matches, and sends the usage text when the executor returns false.
                return plugin.onCommand(sender, new Command(entry.getKey()), label, Arrays.copyOfRange(words, 1, words.length));
            }
        }
        return false;
    }

    public void join(Player player) {
        onlinePlayers.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        onlinePlayers.remove(player);
    }

    public List<Player> getOnlinePlayers() {
        return List.copyOf(onlinePlayers);
    }

    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }

    public List<BossBar> getBossBars() {
        return bossBars;
    }
}
