/*
 * Verifies how the plugin tracks tagged maces. The active count in config.yml drops once for each
 * mace lost by breaking, despawning, burning, death or broken storage. Maces with a bad id are
 * deleted wherever the plugin handles them. Helpers fire drop, damage and click events for the
 * default player, and hurt() ticks the scheduler once after the damage so the plugin can see
 * whether the item entity was removed. A last test shows that flow banner patterns, a ritual
 * ingredient, are deleted only while rituals are off.
 */
package me.yourname.lockedmace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.junit.jupiter.api.Test;

class TrackingTest extends ServerTest {

    int active() {
        // -1 means the key is absent from config.yml.
        return config().getInt("data.active-tagged-maces", -1);
    }

    Item playerDrop(ItemStack stack) {
        Item item = world.dropItem(alex.getLocation(), stack);
        call(new PlayerDropItemEvent(alex, item));
        return item;
    }

    /** The game hurts an item entity, then maybe destroys it, and the server ticks. */
    void hurt(Item item, DamageCause cause, boolean destroyed) {
        call(new EntityDamageEvent(item, cause));
        // The outcome depends on whether the entity is gone after the tick: as the test below
        // shows, lava on an item that survives leaves the count unchanged.
        if (destroyed) item.remove();
        server.getScheduler().tick(1);
    }

    ItemStack shulkerHolding(ItemStack mace) {
        ItemStack shulker = new ItemStack(Material.SHULKER_BOX);
        BlockStateMeta meta = (BlockStateMeta) shulker.getItemMeta();
        ((ShulkerBox) meta.getBlockState()).getInventory().setItem(3, mace);
        shulker.setItemMeta(meta);
        return shulker;
    }

    InventoryClickEvent click(ItemStack cursor, ItemStack current) {
        alex.setItemOnCursor(cursor);
        alex.getInventory().setItem(7, current);
        // Raw slot 17 is player slot 7 below the 10-slot crafting grid.
        InventoryClickEvent event = new InventoryClickEvent(new InventoryView(new CraftingInventory(), alex), 10 + 7, ClickType.LEFT);
        call(event);
        return event;
    }

    @Test
    void aBrokenMaceIsCountedOnceAndAnnounced() throws Exception {
        ItemStack mace = mace();
        configure("data.active-tagged-maces", 2);
        Player bob = join("Bob");
        // The same stack breaking twice lowers the count only once, from 2 to 1, and other online
        // players get the broadcast.
        call(new PlayerItemBreakEvent(alex, mace));
        call(new PlayerItemBreakEvent(alex, mace));
        assertEquals(1, active());
        assertTrue(said(bob.getMessages(), "MACE DESTROYED"));
    }

    @Test
    void everyWayAMaceIsLostLowersTheCount() throws Exception {
        List<ItemStack> maces = new ArrayList<>();
        // Nine separate maces, so each loss path uses its own stack.
        for (int i = 0; i < 9; i++) maces.add(mace());
        configure("settings.max-crafts", 20);
        configure("data.active-tagged-maces", 20);

        Item despawning = playerDrop(maces.get(0));
        // A drop made without the player drop event does not lower the count; only the
        // player-dropped mace does, 20 to 19.
        call(new ItemDespawnEvent(world.dropItem(alex.getLocation(), mace())));
        call(new ItemDespawnEvent(despawning));
        assertEquals(19, active());

        Item burning = playerDrop(maces.get(1));
        // Contact damage that removes the item is not counted, and neither is lava on an item that
        // survives.
        hurt(burning, DamageCause.CONTACT, true);
        hurt(playerDrop(maces.get(2)), DamageCause.LAVA, false);
        assertEquals(19, active());
        // Lava on the removed item, and a combust event followed by removal, each lower the count,
        // 19 to 17.
        hurt(burning, DamageCause.LAVA, true);
        Item combusting = playerDrop(maces.get(2));
        call(new EntityCombustEvent(combusting));
        combusting.remove();
        server.getScheduler().tick(1);
        assertEquals(17, active());

        // The list is mutable because the listener takes the mace out of the drops.
        List<ItemStack> drops = new ArrayList<>(List.of(maces.get(3), new ItemStack(Material.BREEZE_ROD)));
        // The dropped mace is taken out and counted. The slot-1 mace carrying Curse of Vanishing
        // counts as lost too, 17 to 15.
        alex.getInventory().setItem(1, enchanted(maces.get(4), Enchantment.VANISHING_CURSE, 1));
        call(new PlayerDeathEvent(alex, drops));
        assertEquals(1, drops.size());
        assertEquals(15, active());

        chestAt(6, 64, 6).getInventory().setItem(0, maces.get(5));
        // Four storage losses take the count from 15 to 11: a broken chest holding a mace, a
        // despawning shulker item and a burnt shulker item each holding one, and a broken item
        // frame showing one.
        call(new BlockBreakEvent(world.getBlockAt(6, 64, 6), alex));
        call(new ItemDespawnEvent(world.dropItem(alex.getLocation(), shulkerHolding(maces.get(6)))));
        Item burningShulker = world.dropItem(alex.getLocation(), shulkerHolding(maces.get(7)));
        hurt(burningShulker, DamageCause.FIRE, true);
        ItemFrame frame = new ItemFrame(alex.getLocation());
        frame.setItem(maces.get(8));
        call(new HangingBreakEvent(frame));
        assertEquals(11, active());
    }

    @Test
    void glitchedMacesAreDeletedOnJoin() throws Exception {
        // Items are placed before the join, so the join handling sees them.
        Player cara = new Player("Cara", new Location(world, 0, 64, 0));
        ItemStack broken = mace();
        // Breaking this stack first marks it destroyed, so it is deleted when it turns up at join.
        call(new PlayerItemBreakEvent(alex, broken));
        cara.getInventory().setItem(0, maceWithId("not-a-uuid"));
        cara.getInventory().setItem(1, maceWithId(null));
        cara.getInventory().setItem(2, broken);
        cara.getInventory().setItem(3, mace());
        // The non-UUID, null and blank ids and the destroyed mace are removed. The plain mace in
        // slot 3 stays and is reported with the joining player as holder.
        cara.getInventory().setItemInOffHand(maceWithId(" "));
        server.join(cara);
        assertNull(cara.getInventory().getItem(0));
        assertNull(cara.getInventory().getItem(1));
        assertNull(cara.getInventory().getItem(2));
        assertNull(cara.getInventory().getItemInOffHand());
        assertTrue(said(cara.getMessages(), "Blocked glitched ritual items were deleted from your inventory."));
        assertTrue(said(console("maceritual"), "holder: Cara | last holder: Cara"));

        // With auto-delete off, a bad id is left in the inventory at join.
        configure("settings.auto-delete-invalid-mace-id", false);
        Player dan = new Player("Dan", new Location(world, 0, 64, 0));
        dan.getInventory().setItem(0, maceWithId("not-a-uuid"));
        server.join(dan);
        assertNotNull(dan.getInventory().getItem(0));
    }

    @Test
    void glitchedMacesAreDeletedWhereverThePluginMeetsThem() {
        // A bad mace in the clicked slot, or on the cursor, is deleted and the click cancelled.
        assertTrue(click(null, maceWithId("bad")).isCancelled());
        assertNull(alex.getInventory().getItem(7));
        assertTrue(click(maceWithId("bad"), null).isCancelled());
        assertNull(alex.getItemOnCursor());
        call(new InventoryDragEvent(new InventoryView(new CraftingInventory(), alex), maceWithId("bad"), Set.of(1)));
        assertTrue(said(alex.getMessages(), "An invalid glitched ritual mace was deleted."));

        Item glitched = world.dropItem(alex.getLocation(), maceWithId("bad"));
        // Bad maces are also deleted on pickup, on a player drop and when held while using an item
        // frame.
        call(new EntityPickupItemEvent(alex, glitched));
        assertFalse(glitched.isValid());
        Item dropped = playerDrop(maceWithId("bad"));
        assertFalse(dropped.isValid());
        alex.getInventory().setItem(EquipmentSlot.HAND, maceWithId("bad"));
        call(new PlayerInteractEntityEvent(alex, new ItemFrame(alex.getLocation()), EquipmentSlot.HAND));
        assertNull(alex.getInventory().getItem(EquipmentSlot.HAND));

        Player bob = join("Bob");
        Item valid = world.dropItem(alex.getLocation(), mace());
        // Picking up a valid mace leaves the entity in place but records the picker as last
        // holder.
        call(new EntityPickupItemEvent(bob, valid));
        assertTrue(valid.isValid());
        assertTrue(said(console("maceritual"), "on the ground at 0, 64, 0 | last holder: Bob"));
    }

    @Test
    void flowBannerPatternsAreDeletedOnlyWhileRitualsAreOff() {
        Player cara = new Player("Cara", new Location(world, 0, 64, 0));
        cara.getInventory().setItem(0, new ItemStack(Material.FLOW_BANNER_PATTERN));
        // With rituals on, a flow banner pattern survives a join and a click.
        server.join(cara);
        assertNotNull(cara.getInventory().getItem(0));
        assertFalse(click(new ItemStack(Material.FLOW_BANNER_PATTERN), null).isCancelled());

        console("rituals off");
        // Rejoining after rituals are turned off deletes it from the inventory.
        server.quit(cara);
        server.join(cara);
        assertNull(cara.getInventory().getItem(0));
        assertTrue(click(null, new ItemStack(Material.FLOW_BANNER_PATTERN)).isCancelled());
        assertNull(alex.getInventory().getItem(7));
        assertTrue(click(new ItemStack(Material.FLOW_BANNER_PATTERN), null).isCancelled());
        assertNull(alex.getItemOnCursor());
        alex.setItemOnCursor(new ItemStack(Material.FLOW_BANNER_PATTERN));
        // The drag carries the cursor item, and the cursor ends up empty.
        call(new InventoryDragEvent(new InventoryView(new CraftingInventory(), alex), alex.getItemOnCursor(), Set.of(1)));
        assertNull(alex.getItemOnCursor());

        Item picked = world.dropItem(alex.getLocation(), new ItemStack(Material.FLOW_BANNER_PATTERN));
        call(new EntityPickupItemEvent(alex, picked));
        assertFalse(picked.isValid());
        assertFalse(playerDrop(new ItemStack(Material.FLOW_BANNER_PATTERN)).isValid());
        Inventory hopper = new Inventory(InventoryType.HOPPER, 5, null);
        InventoryMoveItemEvent move = new InventoryMoveItemEvent(new ItemStack(Material.FLOW_BANNER_PATTERN), hopper);
        call(move);
        // A hopper move turns the moved item into air instead of cancelling the event.
        assertEquals(Material.AIR, move.getItem().getType());
        Item hopped = world.dropItem(alex.getLocation(), new ItemStack(Material.FLOW_BANNER_PATTERN));
        call(new InventoryPickupItemEvent(hopper, hopped));
        assertFalse(hopped.isValid());
    }
}
