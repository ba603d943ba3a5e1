/*
 * Covers the crafting ritual. A ritual grid completed while looking at a crafting table turns the
 * table into reinforced deepslate, shows a boss bar to every online player and spawns three
 * breezes. After 30 seconds of ticks the ritual drops a mace naming its forger and restores the
 * table. clickResult() aims the player at a block before clicking the result slot, since the
 * ritual is bound to the table being looked at. The tests cover refusals, interruptions, the
 * crafting cap and players who join late.
 */
package me.yourname.lockedmace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Breeze;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class RitualTest extends ServerTest {

    /**
     * Tables sit at y 64 and z 2, so each x gives its own table.
     */
    Block table(int x) {
        Block table = world.getBlockAt(x, 64, 2);
        table.setType(Material.CRAFTING_TABLE);
        return table;
    }

    InventoryClickEvent clickResult(Player player, Block lookedAt, ClickType click) {
        player.lookAt(lookedAt);
        // Slot 0 of the crafting view is the result slot.
        InventoryClickEvent event = new InventoryClickEvent(new InventoryView(ritualTable(RITUAL_GRID), player), 0, click);
        call(event);
        return event;
    }

    void assertStoppedWithoutMace() {
        // 31 seconds at 20 ticks a second runs past the 30-second ritual, so a stopped ritual must
        // also have left no drop by then.
        server.getScheduler().tick(20 * 31);
        assertTrue(world.getEntitiesByClass(Breeze.class).isEmpty());
        assertTrue(world.getEntitiesByClass(Item.class).isEmpty());
        // A bar may stay registered, but it must have no viewers left.
        assertTrue(server.getBossBars().stream().allMatch(bar -> bar.getPlayers().isEmpty()));
    }

    @Test
    void ritualForgesAMaceAtTheTable() {
        Player bob = join("Bob");
        Block table = table(1);
        alex.lookAt(table);
        CraftingInventory grid = ritualTable(RITUAL_GRID);
        assertEquals(Material.MACE, grid.getResult().getType());

        call(new InventoryClickEvent(new InventoryView(grid, alex), 0, ClickType.LEFT));
        assertEquals(Material.REINFORCED_DEEPSLATE, table.getType());
        // The grid's items are used up when the ritual starts, not when the mace appears.
        assertTrue(Arrays.stream(grid.getMatrix()).allMatch(item -> item == null));
        BossBar bar = server.getBossBars().get(0);
        // The second player joined before the ritual began and is shown the bar too.
        assertEquals(List.of(alex, bob), bar.getPlayers());
        assertEquals(3, world.getEntitiesByClass(Breeze.class).size());
        server.getScheduler().tick(20 * 15);
        // Halfway through the 30 seconds, progress is about 0.5 and nothing has dropped yet.
        assertEquals(0.5, bar.getProgress(), 0.04);
        assertTrue(world.getEntitiesByClass(Item.class).isEmpty());

        server.getScheduler().tick(20 * 15);
        Item drop = world.getEntitiesByClass(Item.class).iterator().next();
        assertEquals("Forged by Alex", ChatColor.stripColor(drop.getItemStack().getItemMeta().getLore().get(1)));
        assertEquals(Material.CRAFTING_TABLE, table.getType());
        assertTrue(bar.getPlayers().isEmpty());
        assertTrue(world.getEntitiesByClass(Breeze.class).isEmpty());
        // After one ritual, both the lifetime craft count and the active count are 1.
        assertEquals(1, config().getInt("data.crafted-maces", -1));
        assertEquals(1, config().getInt("data.active-tagged-maces", -1));
        // The drop lands one block above the table at 1, 64, 2.
        assertTrue(said(console("maceritual"), "on the ground at 1, 65, 2 | last holder: Alex | forged by: Alex"));
        // The drop despawning lowers the active count back to 0.
        call(new ItemDespawnEvent(drop));
        assertEquals(0, config().getInt("data.active-tagged-maces", -1));
    }

    @Test
    void onlyTheRitualGridBelowTheCapGivesAMace() throws Exception {
        CraftingInventory vanilla = new CraftingInventory();
        // A heavy core and a breeze rod in slots 5 and 8 form the ordinary mace recipe. The plugin
        // clears that result, and it also cancels a crafter making a mace.
        vanilla.setItem(5, new ItemStack(Material.HEAVY_CORE));
        vanilla.setItem(8, new ItemStack(Material.BREEZE_ROD));
        vanilla.setResult(new ItemStack(Material.MACE));
        call(new PrepareItemCraftEvent(vanilla, () -> new ItemStack(Material.MACE)));
        assertNull(vanilla.getResult());

        CrafterCraftEvent crafter = new CrafterCraftEvent(table(9), new ItemStack(Material.MACE));
        call(crafter);
        assertTrue(crafter.isCancelled());

        configure("settings.maces-enabled", false);
        // With maces disabled, or with the active count at the default cap of 2, the ritual grid
        // gives no result, so mace() returns null.
        assertNull(mace());
        configure("settings.maces-enabled", true);
        configure("data.active-tagged-maces", 2);
        assertNull(mace());
    }

    @Test
    void refusalsStartNoRitual() throws Exception {
        Block table = table(1);
        Block other = table(5);
        // A shift-click on the result is cancelled outright. A double click, and a click while
        // looking at a non-table block, start nothing; the latter also sends a message.
        assertTrue(clickResult(alex, table, ClickType.SHIFT_LEFT).isCancelled());
        clickResult(alex, table, ClickType.DOUBLE_CLICK);
        clickResult(alex, world.getBlockAt(0, 63, 0), ClickType.LEFT);
        assertTrue(said(alex.getMessages(), "Look directly at the crafting table"));
        // While rituals are off, the click only sends a message. Afterwards the table is unchanged
        // and no bar exists.
        console("rituals off");
        clickResult(alex, table, ClickType.LEFT);
        assertTrue(said(alex.getMessages(), "Rituals are currently disabled."));
        console("rituals on");
        assertEquals(Material.CRAFTING_TABLE, table.getType());
        assertTrue(server.getBossBars().isEmpty());

        clickResult(alex, table, ClickType.LEFT);
        // A second click by the same player, on another table, is refused while the first ritual
        // runs.
        clickResult(alex, other, ClickType.LEFT);
        assertTrue(said(alex.getMessages(), "You are already performing a mace ritual."));
        // Turns the block back into a crafting table so the look check passes and the refusal seen
        // is the one for a table in use.
        table.setType(Material.CRAFTING_TABLE);
        Player bob = join("Bob");
        clickResult(bob, table, ClickType.LEFT);
        assertTrue(said(bob.getMessages(), "That table is already being used for a ritual."));
        assertEquals(Material.CRAFTING_TABLE, other.getType());

        bob.lookAt(other);
        CraftingInventory grid = ritualTable(RITUAL_GRID);
        // One active mace plus the ongoing ritual reach the default cap of 2, so this ritual is
        // refused.
        configure("data.active-tagged-maces", 1);
        call(new InventoryClickEvent(new InventoryView(grid, bob), 0, ClickType.LEFT));
        assertTrue(said(bob.getMessages(), "The ritual mace limit has been reached."));
        assertEquals(Material.CRAFTING_TABLE, other.getType());
    }


    @Test
    void interruptionsRestoreTheTableWithoutAMace() {
        Player bob = join("Bob");
        Block table = table(1);
        clickResult(alex, table, ClickType.LEFT);
        // Damaging the ritual table gives the damager Darkness. Breaking it stops the ritual and
        // restores the crafting table at once.
        call(new BlockDamageEvent(bob, table));
        assertTrue(bob.hasPotionEffect(PotionEffectType.DARKNESS));
        call(new BlockBreakEvent(table, bob));
        assertEquals(Material.CRAFTING_TABLE, table.getType());
        assertStoppedWithoutMace();

        clickResult(alex, table, ClickType.LEFT);
        // Removing the table block also stops the ritual without a mace.
        table.setType(Material.AIR);
        assertStoppedWithoutMace();

        table.setType(Material.CRAFTING_TABLE);
        clickResult(alex, table, ClickType.LEFT);
        // Turning rituals off restores the table straight away.
        console("rituals off");
        assertEquals(Material.CRAFTING_TABLE, table.getType());
        assertStoppedWithoutMace();

        console("rituals on");
        clickResult(alex, table, ClickType.LEFT);
        // The performer quitting ends the ritual and restores the table.
        server.quit(alex);
        assertEquals(Material.CRAFTING_TABLE, table.getType());
        assertStoppedWithoutMace();
    }

    @Test
    void aJoiningPlayerSeesTheBarAndBreezesAreToppedUp() {
        clickResult(alex, table(1), ClickType.LEFT);
        world.getEntitiesByClass(Breeze.class).forEach(Breeze::remove);
        // After 9 seconds the removed breezes are still missing, and one more second brings them
        // back to three. The top-up therefore falls between the ninth and tenth second.
        server.getScheduler().tick(20 * 9);
        assertTrue(world.getEntitiesByClass(Breeze.class).isEmpty());
        server.getScheduler().tick(20);
        assertEquals(3, world.getEntitiesByClass(Breeze.class).size());
        // A player who joins mid-ritual is added to the running boss bar.
        Player bob = join("Bob");
        assertTrue(server.getBossBars().get(0).getPlayers().contains(bob));
    }
}
