/*
 * Exercises the plugin's admin commands and its enable and disable lifecycle against a fresh
 * server for each test. Each test issues commands through console() or dispatchCommand. It then
 * reads the results from captured chat lines and from config.yml reloaded off disk, so assertions
 * see only what the plugin has sent or saved. configure() is how caps, flags and counters are set
 * up: it edits the file and reloads it before the command under test runs.
 */
package me.yourname.lockedmace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    @Test
    void enablingWritesDefaultsAndRegistersTheListenerAndDisablingSavesCounts() throws Exception {
        // The defaults are read from disk, so enabling must already have written config.yml.
        assertEquals(2, config().getInt("settings.max-crafts", -1));
        assertTrue(config().getBoolean("settings.storage-blocks.shelves", false));
        assertNotNull(config().getConfigurationSection("settings.blocked-enchants"));
        // Two ritual maces are dropped on the same spot. The cancelled merge shows that the
        // listener was registered during enable.
        ItemMergeEvent merge = new ItemMergeEvent(world.dropItem(alex.getLocation(), mace()), world.dropItem(alex.getLocation(), mace()));
        call(merge);
        assertTrue(merge.isCancelled());

        configure("data.crafted-maces", 3);
        configure("data.active-tagged-maces", 1);
        FileConfiguration edited = config();
        // Clears the data section on disk after the counts were set. The reads after shutdown can
        // then only see 3 and 1 if disabling writes the plugin's in-memory counts back.
        edited.set("data", null);
        edited.save(new File(dataFolder, "config.yml"));
        server.shutdown();
        assertEquals(3, config().getInt("data.crafted-maces", -1));
        assertEquals(1, config().getInt("data.active-tagged-maces", -1));
    }

    @Test
    void maceritualListsEveryTrackedMace() {
        // With nothing tracked, the report still prints the default cap of 2, "None" for blocked
        // enchants and crosses for the storage flags.
        List<String> empty = console("maceritual");
        assertTrue(said(empty, "Currently Active: 0/2"));
        assertTrue(said(empty, "Blocked Enchants: None"));
        assertTrue(said(empty, "Ender Chest: ✕ | Shulkers: ✕"));
        assertTrue(said(empty, "No tracked mace was found"));

        alex.getInventory().setItem(4, mace());
        alex.getInventory().setItemInOffHand(mace());
        // The drop is at x 5.5, z -3.2, and the report prints 5 and -4, which matches flooring
        // each coordinate.
        world.dropItem(new Location(world, 5.5, 64, -3.2), mace());
        chestAt(10, 60, 10).getInventory().setItem(0, mace());
        List<String> lines = console("maceritual");
        // The hotbar mace and the off-hand mace are listed under the same holder, which gives two
        // matching lines.
        assertEquals(2, lines.stream().filter(line -> line.contains("holder: Alex | last holder: null")).count());
        assertTrue(said(lines, "is on the ground at 5, 64, -4"));
        assertTrue(said(lines, "is in a container at 10, 60, 10"));
        assertFalse(said(lines, "No tracked mace was found"));
    }

    @Test
    void removemacesClearsPlayersGroundAndContainers() throws Exception {
        alex.getInventory().setItem(0, mace());
        Item ground = world.dropItem(alex.getLocation(), mace());
        chestAt(3, 64, 3).getInventory().setItem(5, mace());
        ItemStack shulker = new ItemStack(Material.SHULKER_BOX);
        BlockStateMeta meta = (BlockStateMeta) shulker.getItemMeta();
        ((ShulkerBox) meta.getBlockState()).getInventory().setItem(0, mace());
        shulker.setItemMeta(meta);
        chestAt(40, 64, 40).getInventory().setItem(0, shulker);
        // Sets the counter to the four maces placed above, in a player slot, on the ground, in a
        // chest and in a shulker inside a chest, so removal can bring it to zero.
        configure("data.active-tagged-maces", 4);

        // The count of 4 includes the mace nested in the shulker item, so removal also reaches
        // inside shulker items stored in containers.
        assertTrue(said(console("removemaces"), "Removed 4 ritual mace(s)."));
        assertNull(alex.getInventory().getItem(0));
        assertFalse(ground.isValid());
        assertTrue(said(console("maceritual"), "Currently Active: 0/2"));
        assertTrue(said(console("maceritual"), "No tracked mace was found"));
        // The broadcast reaches the online player even though the console ran the command.
        assertTrue(said(alex.getMessages(), "ALL MACES REMOVED"));
        assertEquals(0, config().getInt("data.active-tagged-maces", -1));
    }

    @Test
    void removemacesNeedsOpFromAPlayer() {
        alex.getInventory().setItem(0, mace());
        // A player without op is refused, and the mace stays in slot 0.
        server.dispatchCommand(alex, "removemaces");
        assertTrue(said(alex.getMessages(), "No permission."));
        assertNotNull(alex.getInventory().getItem(0));

        Player op = join("Opal");
        op.setOp(true);
        server.dispatchCommand(op, "removemaces");
        assertTrue(said(op.getMessages(), "Removed 1 ritual mace(s)."));
    }

    @Test
    void reloadReadsAnEditedConfig() throws Exception {
        // configure() itself runs lmreload, so the new cap of 5 shows without a restart.
        configure("settings.max-crafts", 5);
        assertTrue(said(console("maceritual"), "Currently Active: 0/5"));
    }

    @Test
    void ritualsTurnsRitualsOnAndOff() {
        assertTrue(said(console("rituals off"), "Rituals disabled."));
        assertFalse(config().getBoolean("settings.rituals-enabled", true));
        // The argument is matched without regard to case, and the new state is written to
        // config.yml.
        assertTrue(said(console("rituals ON"), "Rituals enabled."));
        assertTrue(config().getBoolean("settings.rituals-enabled", false));
        // A missing or unrecognised argument gets the usage line.
        assertTrue(said(console("rituals"), "Use: /rituals <on|off>"));
        assertTrue(said(console("rituals maybe"), "Use: /rituals <on|off>"));
    }
}
