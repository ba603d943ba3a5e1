/*
 * Checks the rules that keep a tagged ritual mace out of storage and the rules that limit its
 * enchantments. Helpers build inventory views over the default player's inventory and fire click,
 * drag, move, pickup and entity-interaction events. A refusal shows as a cancelled event, usually
 * with a chat message naming the storage. Storage flags and blocked enchant levels are set through
 * configure(), so each case runs against a reloaded config.
 */
package me.yourname.lockedmace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.ShulkerBox;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.ChestBoat;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LimitsTest extends ServerTest {

    /**
     * Sets the cursor first, because a left click places the cursor stack into rawSlot. Raw slots
     * past the top inventory address the player inventory: raw 32 over a 27-slot chest is player
     * slot 5, and raw 22 over the 10-slot crafting grid is player slot 12.
     */
    InventoryClickEvent click(Inventory top, int rawSlot, ClickType click, ItemStack cursor) {
        alex.setItemOnCursor(cursor);
        InventoryClickEvent event = new InventoryClickEvent(new InventoryView(top, alex), rawSlot, click, 0);
        call(event);
        return event;
    }

    boolean refusedInto(Inventory storage, String message) {
        // Clears earlier messages so that the check matches only text sent for this click.
        alex.getMessages().clear();
        return click(storage, 0, ClickType.LEFT, mace()).isCancelled() && said(alex.getMessages(), message);
    }

    boolean frameRefused() {
        // The frame is used with the main hand, so the mace has to be in that slot.
        alex.getInventory().setItem(EquipmentSlot.HAND, mace());
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(alex, new ItemFrame(alex.getLocation()), EquipmentSlot.HAND);
        call(event);
        return event.isCancelled();
    }

    @Test
    void aMaceCannotBePutIntoAChest() {
        // A chest falls under the block-container rule and its message.
        assertTrue(refusedInto(chestAt(3, 64, 3).getInventory(), "That mace cannot be placed in block containers."));
    }

    @Test
    void everyStorageRefusesTheMaceWithItsMessage() {
        Block shulker = world.getBlockAt(4, 64, 4);
        shulker.setType(Material.SHULKER_BOX);
        // Each storage is matched by a fragment of its own message, which tells the storage types
        // apart.
        assertTrue(refusedInto(new Inventory(InventoryType.ENDER_CHEST, 27, null), "in an ender chest."));
        assertTrue(refusedInto(((ShulkerBox) shulker.getState()).getInventory(), "in a shulker box."));
        assertTrue(refusedInto(new Inventory(InventoryType.SHELF, 6, null), "on a shelf."));
        assertTrue(refusedInto(new ChestBoat(alex.getLocation()).getInventory(), "in storage boats or minecarts."));
        assertTrue(frameRefused());
        assertTrue(said(alex.getMessages(), "That mace cannot be placed in an item frame."));
        alex.getInventory().setItem(12, new ItemStack(Material.BUNDLE));
        // Raw slot 22 lands on player slot 12, where the bundle is. Putting the mace onto a bundle
        // is refused even with no storage block open.
        assertTrue(click(new CraftingInventory(), 10 + 12, ClickType.LEFT, mace()).isCancelled());
        assertTrue(said(alex.getMessages(), "That mace cannot be placed in a bundle."));
    }

    @Test
    void everyWayIntoStorageIsRefused() {
        Inventory chest = chestAt(3, 64, 3).getInventory();
        alex.getInventory().setItem(5, mace());
        // A shift-click on player slot 5 would move that mace into the open chest, so it is
        // refused without any cursor item.
        assertTrue(click(chest, 27 + 5, ClickType.SHIFT_LEFT, null).isCancelled());
        chest.setItem(1, mace());
        // A number-key click on the chest slot that holds a mace is also cancelled.
        assertTrue(click(chest, 1, ClickType.NUMBER_KEY, null).isCancelled());
        InventoryDragEvent drag = new InventoryDragEvent(new InventoryView(chest, alex), mace(), Set.of(2));
        call(drag);
        assertTrue(drag.isCancelled());

        alex.getInventory().setItem(0, mace());
        alex.getInventory().setItem(6, new ItemStack(Material.BUNDLE));
        // A bundle on the cursor clicked onto the mace still in player slot 5 is refused, and so
        // are a number-key click on the bundle in slot 6 and a bundle drag. Bundles count as
        // storage even inside the player's own inventory.
        assertTrue(click(chest, 27 + 5, ClickType.LEFT, new ItemStack(Material.BUNDLE)).isCancelled());
        assertTrue(click(chest, 27 + 6, ClickType.NUMBER_KEY, null).isCancelled());
        InventoryDragEvent bundleDrag = new InventoryDragEvent(new InventoryView(chest, alex), new ItemStack(Material.BUNDLE), Set.of(27 + 5));
        call(bundleDrag);
        assertTrue(bundleDrag.isCancelled());

        // Hopper moves and hopper pickups of a dropped mace are both cancelled.
        Inventory hopper = new Container(world.getBlockAt(9, 64, 9), InventoryType.HOPPER).getInventory();
        InventoryMoveItemEvent move = new InventoryMoveItemEvent(mace(), hopper);
        call(move);
        assertTrue(move.isCancelled());
        InventoryPickupItemEvent pickup = new InventoryPickupItemEvent(hopper, world.dropItem(alex.getLocation(), mace()));
        call(pickup);
        assertTrue(pickup.isCancelled());
    }

    @Test
    void flagsOffAndOwnInventoriesLetTheMaceThrough() throws Exception {
        // Raw 1 is a grid slot and raw 13 is player slot 3. With default flags neither counts as
        // storage.
        assertFalse(click(new CraftingInventory(), 1, ClickType.LEFT, mace()).isCancelled());
        assertFalse(click(new CraftingInventory(), 10 + 3, ClickType.LEFT, mace()).isCancelled());
        // Once the container and item-frame flags are off, the same chest and frame accept the
        // mace, and the report shows a tick for containers.
        configure("settings.storage-blocks.container-blocks", false);
        configure("settings.storage-blocks.item-frames", false);
        assertFalse(click(chestAt(3, 64, 3).getInventory(), 0, ClickType.LEFT, mace()).isCancelled());
        assertFalse(frameRefused());
        assertTrue(said(console("maceritual"), "Containers: ✔"));
    }

    @Test
    void blockedEnchantOffersAreRemovedFromTheMace() throws Exception {
        configure("settings.blocked-enchants.density", 4);
        // Density 3 is below the blocked level 4 and Breach is not listed, so only the first offer
        // is cleared.
        EnchantmentOffer low = new EnchantmentOffer(Enchantment.DENSITY, 3, 10);
        EnchantmentOffer breach = new EnchantmentOffer(Enchantment.BREACH, 4, 30);
        EnchantmentOffer[] offers = {new EnchantmentOffer(Enchantment.DENSITY, 4, 20), low, breach};
        call(new PrepareItemEnchantEvent(mace(), offers));
        // The blocked offer is nulled in place in the caller's array, and the other entries keep
        // their positions.
        assertArrayEquals(new EnchantmentOffer[] {null, low, breach}, offers);

        EnchantmentOffer[] plainOffers = {new EnchantmentOffer(Enchantment.DENSITY, 5, 20)};
        // A plain mace without the ritual tag keeps its offers.
        call(new PrepareItemEnchantEvent(new ItemStack(Material.MACE), plainOffers));
        assertEquals(Enchantment.DENSITY, plainOffers[0].getEnchantment());
    }

    @Test
    void enchantingAnvilsAndClicksDropBlockedLevels() throws Exception {
        configure("settings.blocked-enchants.density", 4);
        configure("settings.blocked-enchants.sweeping", 1);
        // The loose names resolve to enchant keys: "sweeping" shows as sweeping_edge and "curse of
        // vanishing" as vanishing_curse. "frost" does not appear in the report.
        configure("settings.blocked-enchants.curse of vanishing", 2);
        configure("settings.blocked-enchants.frost", 1);
        assertTrue(said(console("maceritual"), "Blocked Enchants: density >= 4, sweeping_edge >= 1, vanishing_curse >= 2"));

        // The map is mutable because the listener removes from it. Density 5 is at or above 4 and
        // goes, while Unbreaking 3 stays.
        Map<Enchantment, Integer> toAdd = new HashMap<>(Map.of(Enchantment.DENSITY, 5, Enchantment.UNBREAKING, 3));
        EnchantItemEvent enchant = new EnchantItemEvent(alex, mace(), toAdd);
        call(enchant);
        assertEquals(Map.of(Enchantment.UNBREAKING, 3), toAdd);
        // With one enchant left, the event goes ahead without the blocked one. An enchant made
        // only of blocked levels, such as Sweeping Edge 1 below, is cancelled.
        assertFalse(enchant.isCancelled());
        assertTrue(said(alex.getMessages(), "That enchantment level is blocked on the ritual mace."));
        EnchantItemEvent onlyBlocked = new EnchantItemEvent(alex, mace(), new HashMap<>(Map.of(Enchantment.SWEEPING_EDGE, 1)));
        call(onlyBlocked);
        assertTrue(onlyBlocked.isCancelled());

        AnvilInventory anvil = new AnvilInventory();
        anvil.setItem(0, mace());
        // The anvil result carries Vanishing Curse 2, which is blocked at 2, and Density 3, which
        // is below 4. The prepared result keeps only Density 3.
        ItemStack result = enchanted(enchanted(mace(), Enchantment.VANISHING_CURSE, 2), Enchantment.DENSITY, 3);
        PrepareAnvilEvent prepare = new PrepareAnvilEvent(anvil, result);
        call(prepare);
        assertEquals(Map.of(Enchantment.DENSITY, 3), prepare.getResult().getItemMeta().getEnchants());

        ItemStack held = enchanted(mace(), Enchantment.DENSITY, 4);
        alex.getInventory().setItem(2, held);
        // A left click with an empty cursor on player slot 2 is enough for the listener to strip
        // the blocked Density 4 from that mace, leaving it with no enchants.
        click(new CraftingInventory(), 10 + 2, ClickType.LEFT, null);
        assertTrue(alex.getInventory().getItem(2).getItemMeta().getEnchants().isEmpty());
    }
}
