/*
 * Shared base for the plugin tests. Each test gets a new Server, its first world, the plugin
 * enabled with a JUnit temporary directory as its data folder, and one joined player. Helpers fire
 * events through the plugin manager, run console commands and capture their output, and read
 * config.yml straight from disk. Tagged maces are built by running the ritual grid through a
 * crafting prepare event, so the tests use the plugin's own tagging. configure() writes to disk
 * and then issues lmreload, which keeps the file and the loaded settings in step.
 */
package me.yourname.lockedmace;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plugin into the stand-in server, as a Paper server would, with one player online. */
abstract class ServerTest {

    /**
     * A row-major 3x3 layout: breeze rods in the corners, flow templates above and below the
     * centre, heavy cores at the sides and a flow banner pattern in the middle.
     */
    static final Material[] RITUAL_GRID = {
            Material.BREEZE_ROD, Material.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE, Material.BREEZE_ROD,
            Material.HEAVY_CORE, Material.FLOW_BANNER_PATTERN, Material.HEAVY_CORE,
            Material.BREEZE_ROD, Material.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE, Material.BREEZE_ROD};

    /**
     * A new directory for each test, so config.yml and saved counts never carry over.
     */
    @TempDir
    File dataFolder;
    Server server;
    World world;
    LockedMacePlugin plugin;
    Player alex;

    @BeforeEach
    void start() throws Exception {
        server = new Server();
        world = server.getWorlds().get(0);
        plugin = (LockedMacePlugin) server.enablePlugin(dataFolder);
        alex = join("Alex");
    }

    Player join(String name) {
        // Every player created here stands at 0, 64, 0 in the first world.
        Player player = new Player(name, new Location(world, 0, 64, 0));
        server.join(player);
        return player;
    }

    void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    List<String> console(String commandLine) {
        // Cleared first so the returned list holds only this command's output. It is the sender's
        // own list, so the next console() call clears it as well.
        server.getConsoleSender().getMessages().clear();
        server.dispatchCommand(server.getConsoleSender(), commandLine);
        return server.getConsoleSender().getMessages();
    }

    /**
     * A substring match on any line, so callers can check a fragment of a longer message.
     */
    static boolean said(List<String> messages, String text) {
        return messages.stream().anyMatch(message -> message.contains(text));
    }

    FileConfiguration config() {
        // Reads from disk on every call, so it reflects what the plugin has saved rather than its
        // in-memory state.
        return FileConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    /** Edits config.yml and reloads it, as an admin would. */
    void configure(String path, Object value) throws IOException {
        FileConfiguration config = config();
        config.set(path, value);
        config.save(new File(dataFolder, "config.yml"));
        console("lmreload");
    }

    CraftingInventory ritualTable(Material... grid) {
        CraftingInventory table = new CraftingInventory();
        // The grid fills slots 1 to 9, since slot 0 is the result.
        for (int i = 0; i < 9; i++) table.setItem(i + 1, new ItemStack(grid[i]));
        // No recipe is passed; the result is whatever the plugin's listener sets, which is null
        // when the ritual may not give a mace.
        call(new PrepareItemCraftEvent(table, null));
        return table;
    }

    /** A tagged mace, as the ritual recipe's result gives it. */
    ItemStack mace() {
        return ritualTable(RITUAL_GRID).getResult();
    }

    ItemStack maceWithId(String id) {
        ItemStack mace = mace();
        ItemMeta meta = mace.getItemMeta();
        // Overwrites the plugin's id with any value, including null or a non-UUID string, to build
        // glitched maces.
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "ritual_mace_id"), PersistentDataType.STRING, id);
        mace.setItemMeta(meta);
        return mace;
    }

    static ItemStack enchanted(ItemStack item, Enchantment enchantment, int level) {
        ItemMeta meta = item.getItemMeta();
        // The level restriction is ignored, so levels above the normal maximum can be set.
        meta.addEnchant(enchantment, level, true);
        item.setItemMeta(meta);
        return item;
    }

    Container chestAt(int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        // Making the block a chest before reading its state is what lets the cast to Container
        // hold.
        block.setType(Material.CHEST);
        return (Container) block.getState();
    }
}
