/*
 * Restricts maces on a Bukkit server to a limited number of ritual-forged, tagged copies and
 * tracks each copy until it is destroyed. A mace result in a crafting grid is cleared unless the
 * grid holds one fixed 3x3 pattern; clicking that result at a workbench consumes the ingredients
 * and starts a RitualSession, which turns the targeted crafting table into reinforced deepslate,
 * counts down with a boss bar and breezes, and drops a tagged mace. Tagged maces carry
 * persistent-data keys for a marker, a UUID-string id, the crafter, the last holder and a ground
 * flag. The craftedMaces and activeTaggedMaces counters are persisted under data.* in the config,
 * and the cap compares active maces plus running rituals against maxCrafts. The event handlers
 * keep tagged maces out of configured storage, strip blocked enchantments, delete maces with
 * invalid ids, and report each destroyed mace through handleRitualMaceRemoved, which uses
 * removedMaceIds so that an id lowers the active count once.
 */
package me.yourname.lockedmace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.Breeze;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class LockedMacePlugin extends JavaPlugin implements Listener {

    /**
     * Raw slot index of the crafting result in a workbench view; compared against getRawSlot in
     * clicks and against the raw slot set of drags.
     */
    private static final int RESULT_SLOT = 0;

    /**
     * Running rituals keyed by the owner's UUID, so one player can run at most one ritual at a
     * time; its size also counts toward the cap in hasReachedCap.
     */
    private final Map<UUID, RitualSession> activeRituals = new HashMap<>();
    /**
     * The same sessions keyed by the crafting table's block location, used to refuse a second
     * ritual on one table and to find the session when the ritual block is damaged or broken.
     * RitualSession.cancel removes the entry from both maps together.
     */
    private final Map<Location, RitualSession> activeRitualBlocks = new HashMap<>();
    /**
     * Ids of tagged maces already reported as destroyed. A later sighting of one of these ids
     * makes that mace invalid in isValidRitualMaceId. The set is never written by saveData, so it
     * starts empty on each enable.
     */
    private final Set<String> removedMaceIds = new HashSet<>();

    /**
     * Persistent-data keys under this plugin's namespace; they are created in onEnable and stay
     * null until then, so nothing that reads item tags may run earlier.
     */
    private NamespacedKey ritualMaceKey;
    private NamespacedKey ritualMaceIdKey;
    private NamespacedKey ritualGroundKey;
    private NamespacedKey ritualCrafterNameKey;
    private NamespacedKey ritualCrafterUuidKey;
    private NamespacedKey ritualLastHolderNameKey;
    private NamespacedKey ritualLastHolderUuidKey;

    /**
     * Two persisted counters: craftedMaces counts every completed ritual, while activeTaggedMaces
     * rises when a ritual drops a mace and falls when handleRitualMaceRemoved reports one
     * destroyed. The initial values here are replaced by loadData.
     */
    private int craftedMaces = 0;
    private int activeTaggedMaces = 0;
    /**
     * Setting fields whose values here are only placeholders; loadData overwrites each from
     * settings.* using the same defaults.
     */
    private int maxCrafts = 2;
    private int ritualSeconds = 30;
    private int breezeTargetCount = 3;
    private double musicRadius = 28.0;
    private boolean macesEnabled = true;
    private boolean ritualsEnabled = true;
    private boolean disableBannerPieceWhenDisabled = true;
    private boolean blockEnderChestStorage = true;
    private boolean blockShulkerStorage = true;
    private boolean blockBundleStorage = true;
    private boolean blockContainerBlockStorage = true;
    private boolean blockStorageEntityStorage = true;
    private boolean blockItemFrameStorage = true;
    private boolean blockShelfStorage = true;
    private boolean autoDeleteInvalidMaceId = true;

    /**
     * Maps each blocked enchantment to the lowest level that is blocked; an empty map turns off
     * all enchantment filtering.
     */
    private final Map<Enchantment, Integer> blockedEnchantments = new HashMap<>();

    @Override
    public void onEnable() {
        // Writes the bundled config to disk only when no file exists yet, so the reload inside
        // loadData has something to read on first start.
        saveDefaultConfig();
        ritualMaceKey = new NamespacedKey(this, "ritual_mace");
        ritualMaceIdKey = new NamespacedKey(this, "ritual_mace_id");
        ritualGroundKey = new NamespacedKey(this, "ritual_ground");
        ritualCrafterNameKey = new NamespacedKey(this, "ritual_mace_crafter_name");
        ritualCrafterUuidKey = new NamespacedKey(this, "ritual_mace_crafter_uuid");
        ritualLastHolderNameKey = new NamespacedKey(this, "ritual_mace_last_holder_name");
        ritualLastHolderUuidKey = new NamespacedKey(this, "ritual_mace_last_holder_uuid");
        // Settings and counters load after the keys exist and before events are registered, so no
        // handler runs with unset keys or default settings.
        loadData();
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("LockedMace enabled.");
    }

    @Override
    public void onDisable() {
        // Iterates a copy because cancel removes the session from activeRituals, which would
        // otherwise break the loop. Cancelling restores each table and removes its breezes, and no
        // mace is dropped.
        for (RitualSession session : new ArrayList<>(activeRituals.values())) {
            session.cancel(false);
        }
        activeRituals.clear();
        activeRitualBlocks.clear();
        // Counters are saved last, after the rituals are stopped.
        saveData();
    }

    private void loadData() {
        // Rereads the file from disk, so the reload command picks up edits made while the server
        // runs; the in-memory config is replaced before any value is read.
        reloadConfig();
        FileConfiguration cfg = getConfig();

        craftedMaces = cfg.getInt("data.crafted-maces", 0);
        activeTaggedMaces = cfg.getInt("data.active-tagged-maces", 0);
        maxCrafts = cfg.getInt("settings.max-crafts", 2);
        ritualSeconds = cfg.getInt("settings.ritual-seconds", 30);
        breezeTargetCount = cfg.getInt("settings.breeze-count", 3);
        musicRadius = cfg.getDouble("settings.music-radius", 28.0);
        macesEnabled = cfg.getBoolean("settings.maces-enabled", true);
        ritualsEnabled = cfg.getBoolean("settings.rituals-enabled", true);
        disableBannerPieceWhenDisabled = cfg.getBoolean("settings.disable-banner-piece-when-disabled", true);
        blockEnderChestStorage = cfg.getBoolean("settings.storage-blocks.ender-chest", true);
        blockShulkerStorage = cfg.getBoolean("settings.storage-blocks.shulker-boxes", true);
        blockBundleStorage = cfg.getBoolean("settings.storage-blocks.bundles", true);
        blockContainerBlockStorage = cfg.getBoolean("settings.storage-blocks.container-blocks", true);
        blockStorageEntityStorage = cfg.getBoolean("settings.storage-blocks.storage-entities", true);
        blockItemFrameStorage = cfg.getBoolean("settings.storage-blocks.item-frames", true);
        blockShelfStorage = cfg.getBoolean("settings.storage-blocks.shelves", true);
        autoDeleteInvalidMaceId = cfg.getBoolean("settings.auto-delete-invalid-mace-id", true);
        // Blocked enchantments are rebuilt from the freshly reloaded config, replacing any earlier
        // entries.
        loadBlockedEnchants();
    }

    private void saveData() {
        // Reloads before writing so that settings edited on disk since the last load are kept;
        // only the two data.* counters are then overwritten and saved.
        reloadConfig();
        getConfig().set("data.crafted-maces", craftedMaces);
        getConfig().set("data.active-tagged-maces", activeTaggedMaces);
        saveConfig();
    }

    private boolean hasReachedCap() {
        // Running rituals count toward the limit as well as live maces. Example: maxCrafts 2, one
        // active mace and one ritual running gives 1 + 1 >= 2, so a new ritual is refused. When a
        // ritual finishes, activeTaggedMaces goes up by one as the session leaves activeRituals,
        // so the total stays the same.
        return activeTaggedMaces + activeRituals.size() >= maxCrafts;
    }

    private void send(CommandSender sender, String msg) {
        // Messages use '&' colour codes, translated to section-sign codes before sending.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
    }

    private void sendTitleToAll(String title, String subtitle) {
        String parsedTitle = ChatColor.translateAlternateColorCodes('&', title);
        String parsedSubtitle = ChatColor.translateAlternateColorCodes('&', subtitle);
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Title timing is in ticks: 10 to fade in, 60 to stay, 20 to fade out.
            online.sendTitle(parsedTitle, parsedSubtitle, 10, 60, 20);
        }
    }

    private void playGlobalSound(Sound sound, float volume, float pitch) {
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Each player hears the sound at their own position, so it reaches everyone online at
            // full volume whatever their distance.
            online.playSound(online.getLocation(), sound, volume, pitch);
        }
    }

    private boolean isType(ItemStack item, Material material) {
        // A slot matches only with the exact material and at least one item; extra items in a slot
        // are allowed and are left behind by consumeRecipeItems.
        return item != null && item.getType() == material && item.getAmount() >= 1;
    }

    private boolean isAir(ItemStack item) {
        return item == null || item.getType() == Material.AIR;
    }

    /**
     * Both the flow and guster banner patterns count as banner pieces here, but only the flow
     * pattern is ever auto-deleted.
     */
    private boolean isBannerPiece(ItemStack item) {
        if (item == null) return false;
        Material type = item.getType();
        return type == Material.FLOW_BANNER_PATTERN || type == Material.GUSTER_BANNER_PATTERN;
    }

    /**
     * True only while rituals are off, the banner setting is on, and the item is a flow banner
     * pattern; every auto-delete path in the listeners checks this first.
     */
    private boolean shouldAutoDeleteDisabledFlowBannerPattern(ItemStack item) {
        return !ritualsEnabled
                && disableBannerPieceWhenDisabled
                && item != null
                && item.getType() == Material.FLOW_BANNER_PATTERN;
    }

    /**
     * Matches the 3x3 grid by exact position: breeze rods in the four corners, flow armor trim
     * templates at top and bottom centre, heavy cores at the left and right centre, and a flow
     * banner pattern in the middle. A 2x2 player grid has fewer than nine slots and never matches.
     * While maces are disabled it always returns false, so every mace result is treated as
     * non-custom.
     */
    private boolean isCustomMaceRecipe(CraftingInventory inv) {
        if (inv == null) return false;
        if (!macesEnabled) return false;

        ItemStack[] matrix = inv.getMatrix();
        if (matrix.length < 9) return false;

        return isType(matrix[0], Material.BREEZE_ROD)
                && isType(matrix[1], Material.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE)
                && isType(matrix[2], Material.BREEZE_ROD)
                && isType(matrix[3], Material.HEAVY_CORE)
                && isType(matrix[4], Material.FLOW_BANNER_PATTERN)
                && isType(matrix[5], Material.HEAVY_CORE)
                && isType(matrix[6], Material.BREEZE_ROD)
                && isType(matrix[7], Material.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE)
                && isType(matrix[8], Material.BREEZE_ROD);
    }

    /**
     * Takes one item from each of the nine grid slots and writes the array back with setMatrix.
     * Example: a stack of 4 breeze rods in slot 0 becomes 3, while a single heavy core leaves its
     * slot empty.
     */
    private void consumeRecipeItems(CraftingInventory inv) {
        ItemStack[] matrix = inv.getMatrix();
        int[] consumeSlots = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};

        for (int slot : consumeSlots) {
            ItemStack item = matrix[slot];
            if (item == null || item.getType() == Material.AIR) continue;

            if (item.getAmount() <= 1) {
                matrix[slot] = null;
            } else {
                item.setAmount(item.getAmount() - 1);
                matrix[slot] = item;
            }
        }

        inv.setMatrix(matrix);
    }

    /**
     * Builds the preview result shown in the crafting grid: it has no crafter or holder data and
     * gets a fresh random id each time.
     */
    private ItemStack createTaggedRitualMace() {
        return createTaggedRitualMace(null, null);
    }

    /**
     * With a null maceId a new random UUID string becomes the id; with a null crafter the "Forged
     * by" lore line and all four crafter and holder keys are left out. The tags live in the item
     * meta, so they only stick once setItemMeta runs.
     */
    private ItemStack createTaggedRitualMace(Player crafter, String maceId) {
        ItemStack mace = new ItemStack(Material.MACE, 1);
        ItemMeta meta = mace.getItemMeta();
        if (meta != null) {
            String resolvedId = maceId != null ? maceId : UUID.randomUUID().toString();
            meta.setDisplayName(ChatColor.DARK_PURPLE + "Forged Mace");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Only one fate awaits this weapon.");
            if (crafter != null) {
                lore.add(ChatColor.DARK_GRAY + "Forged by " + ChatColor.LIGHT_PURPLE + crafter.getName());
            }
            meta.setLore(lore);
            // The marker byte 1 is what isTaggedRitualMace checks; any other value or a missing
            // key makes the item an ordinary mace.
            meta.getPersistentDataContainer().set(ritualMaceKey, PersistentDataType.BYTE, (byte) 1);
            meta.getPersistentDataContainer().set(ritualMaceIdKey, PersistentDataType.STRING, resolvedId);
            if (crafter != null) {
                meta.getPersistentDataContainer().set(ritualCrafterNameKey, PersistentDataType.STRING, crafter.getName());
                meta.getPersistentDataContainer().set(ritualCrafterUuidKey, PersistentDataType.STRING, crafter.getUniqueId().toString());
                meta.getPersistentDataContainer().set(ritualLastHolderNameKey, PersistentDataType.STRING, crafter.getName());
                meta.getPersistentDataContainer().set(ritualLastHolderUuidKey, PersistentDataType.STRING, crafter.getUniqueId().toString());
            }
            mace.setItemMeta(meta);
        }
        return mace;
    }

    /**
     * A tagged mace must be of type MACE and carry the marker byte equal to 1; every tracking and
     * blocking rule in this class starts from this check.
     */
    private boolean isTaggedRitualMace(ItemStack item) {
        if (item == null || item.getType() != Material.MACE) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        Byte tagged = meta.getPersistentDataContainer().get(ritualMaceKey, PersistentDataType.BYTE);
        return tagged != null && tagged == (byte) 1;
    }

    /**
     * Returns null for untagged items as well as for tagged maces with no id key.
     */
    private String getRitualMaceId(ItemStack item) {
        if (!isTaggedRitualMace(item)) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        return meta.getPersistentDataContainer().get(ritualMaceIdKey, PersistentDataType.STRING);
    }

    /**
     * An id is valid when it is not blank, has not already been reported as removed, and parses as
     * a UUID after trimming. Example: the id of a mace that was destroyed earlier is in
     * removedMaceIds, so a copy of that mace that appears later is invalid.
     */
    private boolean isValidRitualMaceId(String maceId) {
        if (maceId == null || maceId.isBlank()) {
            return false;
        }
        if (removedMaceIds.contains(maceId)) {
            return false;
        }
        try {
            UUID.fromString(maceId.trim());
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Untagged items are never invalid; only tagged maces are judged by their id.
     */
    private boolean isInvalidTaggedRitualMace(ItemStack item) {
        if (!isTaggedRitualMace(item)) {
            return false;
        }

        String maceId = getRitualMaceId(item);
        return !isValidRitualMaceId(maceId);
    }

    /**
     * Deletes the stack only when auto-delete is on and the mace is invalid. Setting the amount to
     * 0 empties the stack object in place, so callers still clear the slot, cursor or entity
     * themselves; the return value tells them to do so. No count changes, since the mace was never
     * counted as a live one.
     */
    private boolean purgeInvalidTaggedRitualMace(ItemStack item, String reason) {
        if (!autoDeleteInvalidMaceId) {
            return false;
        }

        if (!isInvalidTaggedRitualMace(item)) {
            return false;
        }

        String maceId = getRitualMaceId(item);
        getLogger().warning("Deleted invalid ritual mace (" + reason + ") with id=" + maceId);
        item.setAmount(0);
        return true;
    }

    private String getCrafterName(ItemStack item) {
        if (!isTaggedRitualMace(item)) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        return meta.getPersistentDataContainer().get(ritualCrafterNameKey, PersistentDataType.STRING);
    }

    private String getLastHolderName(ItemStack item) {
        if (!isTaggedRitualMace(item)) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        return meta.getPersistentDataContainer().get(ritualLastHolderNameKey, PersistentDataType.STRING);
    }

    /**
     * Rewrites both holder keys on the given stack; the caller must put the stack back where it
     * came from if that place holds a copy.
     */
    private void updateLastHolder(ItemStack item, Player player) {
        if (item == null || player == null) return;
        if (!isTaggedRitualMace(item)) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        meta.getPersistentDataContainer().set(ritualLastHolderNameKey, PersistentDataType.STRING, player.getName());
        meta.getPersistentDataContainer().set(ritualLastHolderUuidKey, PersistentDataType.STRING, player.getUniqueId().toString());
        item.setItemMeta(meta);
    }

    /**
     * The ground flag marks a mace whose loss as an item entity counts as destruction; it is set
     * when a player drops the mace and when a ritual drops the finished one, and read by the
     * despawn, combust and damage handlers.
     */
    private boolean isGroundTracked(ItemStack item) {
        if (!isTaggedRitualMace(item)) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        Byte tagged = meta.getPersistentDataContainer().get(ritualGroundKey, PersistentDataType.BYTE);
        return tagged != null && tagged == (byte) 1;
    }

    private void markAsGroundTracked(ItemStack item) {
        if (!isTaggedRitualMace(item)) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        meta.getPersistentDataContainer().set(ritualGroundKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
    }

    /**
     * Normalises a config name to a vanilla key: trimmed, lower-cased, with spaces and hyphens
     * turned into underscores, then mapped through the aliases. Example: "Curse of Vanishing"
     * becomes curse_of_vanishing, then vanishing_curse, then minecraft:vanishing_curse. Names with
     * no alias pass through unchanged.
     */
    private Enchantment parseEnchantment(String rawName) {
        if (rawName == null || rawName.isBlank()) {
            return null;
        }

        String cleaned = rawName.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        // The alias table is rebuilt on every call; this runs only while blocked enchantments are
        // loading.
        Map<String, String> aliases = new HashMap<>();
        aliases.put("vanishing", "vanishing_curse");
        aliases.put("curse_of_vanishing", "vanishing_curse");
        aliases.put("vanishing_curse", "vanishing_curse");
        aliases.put("binding", "binding_curse");
        aliases.put("curse_of_binding", "binding_curse");
        aliases.put("binding_curse", "binding_curse");
        aliases.put("efficiency", "efficiency");
        aliases.put("unbreaking", "unbreaking");
        aliases.put("mending", "mending");
        aliases.put("sharpness", "sharpness");
        aliases.put("smite", "smite");
        aliases.put("bane_of_arthropods", "bane_of_arthropods");
        aliases.put("breach", "breach");
        aliases.put("density", "density");
        aliases.put("wind_burst", "wind_burst");
        aliases.put("fire_aspect", "fire_aspect");
        aliases.put("knockback", "knockback");
        aliases.put("looting", "looting");
        aliases.put("sweeping", "sweeping_edge");
        aliases.put("sweeping_edge", "sweeping_edge");

        String normalized = aliases.getOrDefault(cleaned, cleaned);
        Enchantment byKey = Enchantment.getByKey(NamespacedKey.minecraft(normalized));
        if (byKey != null) {
            return byKey;
        }

        // Fall back to the legacy enum-style name lookup
        return Enchantment.getByName(normalized.toUpperCase(Locale.ROOT));
    }

    /**
     * Each key under settings.blocked-enchants names an enchantment, and its value is the lowest
     * blocked level, raised to at least 1. Example: "sharpness: 3" blocks Sharpness III and above,
     * and "mending: 0" becomes 1, blocking Mending at every level. Unknown names are logged and
     * skipped, and a missing section leaves the map empty.
     */
    private void loadBlockedEnchants() {
        blockedEnchantments.clear();
        ConfigurationSection section = getConfig().getConfigurationSection("settings.blocked-enchants");
        if (section == null) {
            return;
        }

        for (String key : section.getKeys(false)) {
            Enchantment enchantment = parseEnchantment(key);
            if (enchantment == null) {
                getLogger().warning("Unknown blocked enchantment in config: " + key);
                continue;
            }
            int minBlockedLevel = Math.max(1, section.getInt(key, 1));
            blockedEnchantments.put(enchantment, minBlockedLevel);
        }
    }

    /**
     * Enchantments absent from the map are never blocked; otherwise a level at or above the stored
     * minimum is blocked.
     */
    private boolean isBlockedEnchant(Enchantment enchantment, int level) {
        Integer minBlockedLevel = blockedEnchantments.get(enchantment);
        if (minBlockedLevel == null) {
            return false;
        }
        return level >= minBlockedLevel;
    }

    /**
     * Reads only the item's own enchantments from getEnchants, not those stored inside an
     * enchanted book.
     */
    private boolean hasBlockedEnchant(ItemStack item) {
        if (item == null || blockedEnchantments.isEmpty()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        Map<Enchantment, Integer> enchants = meta.getEnchants();
        for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
            if (isBlockedEnchant(entry.getKey(), entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Iterates a copy of the entries because removeEnchant changes the meta's enchantment map. The
     * meta is written back only when something was removed, and the return value tells callers
     * whether to push the changed stack back into the event.
     */
    private boolean stripBlockedEnchants(ItemStack item) {
        if (item == null || blockedEnchantments.isEmpty()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        boolean changed = false;
        for (Map.Entry<Enchantment, Integer> entry : new ArrayList<>(meta.getEnchants().entrySet())) {
            if (isBlockedEnchant(entry.getKey(), entry.getValue())) {
                meta.removeEnchant(entry.getKey());
                changed = true;
            }
        }

        if (changed) {
            item.setItemMeta(meta);
        }
        return changed;
    }

    /**
     * Formats each entry as "key >= level", for example "sharpness >= 3", sorted without regard to
     * case, for the info command.
     */
    private List<String> getBlockedEnchantNames() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<Enchantment, Integer> entry : blockedEnchantments.entrySet()) {
            names.add(entry.getKey().getKey().getKey() + " >= " + entry.getValue());
        }
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    /**
     * Reports a mace as gone at most once per id. The first report adds the id to removedMaceIds,
     * lowers activeTaggedMaces without going below zero, saves, and announces to all players;
     * later reports for the same id return at once. A tagged mace with no id is not deduplicated
     * and is announced each time.
     */
    private void handleRitualMaceRemoved(ItemStack item, String reason) {
        if (!isTaggedRitualMace(item)) return;
        String maceId = getRitualMaceId(item);
        if (maceId != null && removedMaceIds.contains(maceId)) return;
        if (maceId != null) {
            removedMaceIds.add(maceId);
        }
        if (activeTaggedMaces > 0) {
            activeTaggedMaces--;
            saveData();
        }
        getLogger().info("Forged Mace removed: " + reason + ". Active ritual maces: " + activeTaggedMaces + "/" + maxCrafts);
        sendTitleToAll("&4&lMACE DESTROYED", "&7A new one can be crafted");
        playGlobalSound(Sound.ENTITY_WITHER_DEATH, 0.9f, 1.1f);
        playGlobalSound(Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.7f, 1.2f);
    }

    /**
     * Only shulker-box items are opened: the meta must be a BlockStateMeta holding a ShulkerBox
     * state. Maces inside are cleared, and other shulker items inside are searched recursively.
     * With announceEach false, ids are only recorded as removed and the active count is left
     * alone. The edited state is pushed back through setBlockState and setItemMeta, since the
     * changes reach the item only that way. Returns the number of maces cleared.
     */
    private int removeTrackedFromContainerItem(ItemStack containerItem, boolean announceEach, String reason) {
        if (containerItem == null || containerItem.getType() == Material.AIR) return 0;
        ItemMeta meta = containerItem.getItemMeta();
        if (!(meta instanceof BlockStateMeta)) return 0;
        BlockStateMeta blockStateMeta = (BlockStateMeta) meta;
        if (!(blockStateMeta.getBlockState() instanceof ShulkerBox)) return 0;

        int removed = 0;
        ShulkerBox shulkerBox = (ShulkerBox) blockStateMeta.getBlockState();
        Inventory inv = shulkerBox.getInventory();

        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack nested = inv.getItem(i);
            if (nested == null || nested.getType() == Material.AIR) continue;

            if (isTaggedRitualMace(nested)) {
                if (announceEach) {
                    handleRitualMaceRemoved(nested, reason);
                } else {
                    String maceId = getRitualMaceId(nested);
                    if (maceId != null) removedMaceIds.add(maceId);
                }
                inv.setItem(i, null);
                removed++;
            } else {
                removed += removeTrackedFromContainerItem(nested, announceEach, reason);
            }
        }

        shulkerBox.update();
        blockStateMeta.setBlockState(shulkerBox);
        containerItem.setItemMeta(blockStateMeta);
        return removed;
    }

    /**
     * Counts tagged maces inside a shulker-box item, recursing into nested shulker items; any
     * other item counts as zero.
     */
    private int countTrackedMacesInContainerItem(ItemStack containerItem) {
        if (containerItem == null || containerItem.getType() == Material.AIR) return 0;
        ItemMeta meta = containerItem.getItemMeta();
        if (!(meta instanceof BlockStateMeta)) return 0;
        BlockStateMeta blockStateMeta = (BlockStateMeta) meta;
        if (!(blockStateMeta.getBlockState() instanceof ShulkerBox)) return 0;

        int count = 0;
        ShulkerBox shulkerBox = (ShulkerBox) blockStateMeta.getBlockState();
        Inventory inv = shulkerBox.getInventory();

        for (ItemStack nested : inv.getContents()) {
            if (nested == null || nested.getType() == Material.AIR) continue;
            if (isTaggedRitualMace(nested)) {
                count++;
            } else {
                count += countTrackedMacesInContainerItem(nested);
            }
        }
        return count;
    }

    private boolean containerItemContainsTrackedMace(ItemStack containerItem) {
        return countTrackedMacesInContainerItem(containerItem) > 0;
    }

    /**
     * Matches by material name, so both the plain bundle and every dyed variant ending in _BUNDLE
     * count.
     */
    private boolean isBundle(ItemStack item) {
        if (item == null) return false;
        String name = item.getType().name();
        return name.equals("BUNDLE") || name.endsWith("_BUNDLE");
    }

    /**
     * Searches a bundle's contents for a tagged mace directly, inside shulker items, or inside
     * nested bundles.
     */
    private boolean bundleContainsTrackedMace(ItemStack item) {
        if (!isBundle(item)) return false;
        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof BundleMeta)) return false;
        BundleMeta bundleMeta = (BundleMeta) meta;
        for (ItemStack nested : bundleMeta.getItems()) {
            if (nested == null || nested.getType() == Material.AIR) continue;
            if (isTaggedRitualMace(nested)) return true;
            if (containerItemContainsTrackedMace(nested)) return true;
            if (bundleContainsTrackedMace(nested)) return true;
        }
        return false;
    }

    /**
     * Shelves are told apart by their inventory type alone.
     */
    private boolean isShelfInventory(Inventory inventory) {
        return inventory != null && inventory.getType() == InventoryType.SHELF;
    }

    /**
     * Storage boats and minecarts are recognised by a substring match on the holder's lower-cased
     * simple class name, since they share no type checked here.
     */
    private boolean isStorageEntityInventory(Inventory inventory) {
        if (inventory == null) return false;
        InventoryHolder holder = inventory.getHolder();
        if (holder == null) return false;
        // Storage boats and minecarts are recognised by their implementation class name
        String simpleName = holder.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return simpleName.contains("chestboat")
                || simpleName.contains("storageminecart")
                || simpleName.contains("hopperminecart")
                || simpleName.contains("chestminecart");
    }

    /**
     * Any inventory held by a block state counts as a generic container block unless its type is
     * in the exclusion list, which leaves ender chests, shulker boxes and shelves to their own
     * settings and leaves out workstation and player inventories.
     */
    private boolean isGenericContainerBlockInventory(Inventory inventory) {
        if (inventory == null) return false;
        InventoryHolder holder = inventory.getHolder();
        if (!(holder instanceof BlockState)) return false;

        InventoryType type = inventory.getType();
        return type != InventoryType.ENDER_CHEST
                && type != InventoryType.SHULKER_BOX
                && type != InventoryType.SHELF
                && type != InventoryType.CHISELED_BOOKSHELF
                && type != InventoryType.CRAFTING
                && type != InventoryType.WORKBENCH
                && type != InventoryType.PLAYER
                && type != InventoryType.CREATIVE
                && type != InventoryType.MERCHANT
                && type != InventoryType.ANVIL
                && type != InventoryType.SMITHING
                && type != InventoryType.ENCHANTING
                && type != InventoryType.BEACON
                && type != InventoryType.STONECUTTER
                && type != InventoryType.GRINDSTONE
                && type != InventoryType.LOOM
                && type != InventoryType.CARTOGRAPHY
                && type != InventoryType.JUKEBOX
                && type != InventoryType.COMPOSTER;
    }

    /**
     * The first matching rule decides, in this order: ender chest, shulker box, shelf, storage
     * entity, then generic container block. Each rule returns its own setting, so a disabled rule
     * allows storage there. Player, workbench and other excluded inventories return false.
     */
    private boolean isBlockedStorageInventory(Inventory inventory) {
        if (inventory == null) return false;
        InventoryType type = inventory.getType();
        if (type == InventoryType.ENDER_CHEST) return blockEnderChestStorage;
        if (type == InventoryType.SHULKER_BOX) return blockShulkerStorage;
        if (type == InventoryType.SHELF) return blockShelfStorage;
        if (isStorageEntityInventory(inventory)) return blockStorageEntityStorage;
        if (isGenericContainerBlockInventory(inventory)) return blockContainerBlockStorage;
        return false;
    }

    /**
     * Chooses the message with the same checks in the same order as isBlockedStorageInventory, so
     * the text matches the rule that blocked the action.
     */
    private String getBlockedStorageMessage(Inventory inventory) {
        if (inventory == null) return "&cThat mace cannot be stored there.";
        InventoryType type = inventory.getType();
        if (type == InventoryType.ENDER_CHEST) return "&cThat mace cannot be placed in an ender chest.";
        if (type == InventoryType.SHULKER_BOX) return "&cThat mace cannot be placed in a shulker box.";
        if (type == InventoryType.SHELF) return "&cThat mace cannot be placed on a shelf.";
        if (isStorageEntityInventory(inventory)) return "&cThat mace cannot be placed in storage boats or minecarts.";
        if (isGenericContainerBlockInventory(inventory)) return "&cThat mace cannot be placed in block containers.";
        return "&cThat mace cannot be stored there.";
    }

    private String getBlockedBundleMessage() {
        return "&cThat mace cannot be placed in a bundle.";
    }

    private String getBlockedItemFrameMessage() {
        return "&cThat mace cannot be placed in an item frame.";
    }

    /**
     * For each slot, a tagged mace is reported (or, with announceEach false, only recorded) and
     * cleared. A shulker item holding maces is emptied of them and set back so the slot shows the
     * edited meta. A bundle holding a mace is only reported to the console during announced
     * cleanup and is left as it is. Returns the number of maces cleared.
     */
    private int removeTrackedFromInventory(Inventory inventory, boolean announceEach, String reason) {
        if (inventory == null) return 0;
        int removed = 0;

        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (isTaggedRitualMace(stack)) {
                if (announceEach) {
                    handleRitualMaceRemoved(stack, reason);
                } else {
                    String maceId = getRitualMaceId(stack);
                    if (maceId != null) removedMaceIds.add(maceId);
                }
                inventory.setItem(i, null);
                removed++;
            } else if (containerItemContainsTrackedMace(stack)) {
                removed += removeTrackedFromContainerItem(stack, announceEach, reason);
                inventory.setItem(i, stack);
            } else if (bundleContainsTrackedMace(stack) && announceEach) {
                send(Bukkit.getConsoleSender(), "&eTracked ritual mace found inside a bundle item during cleanup.");
            }
        }

        return removed;
    }

    /**
     * Reaches online players' inventories, dropped item entities in every world, and block
     * entities with inventories in loaded chunks. Offline players and unloaded chunks are not
     * touched. Counters are saved once at the end.
     */
    private int removeAllTrackedMacesEverywhere() {
        int removed = 0;

        for (Player player : Bukkit.getOnlinePlayers()) {
            removed += removeTrackedFromInventory(player.getInventory(), true, "removed by admin");
        }

        for (World world : Bukkit.getWorlds()) {
            // Iterates a copy of the entity list because entities are removed while looping.
            for (Item item : new ArrayList<>(world.getEntitiesByClass(Item.class))) {
                ItemStack stack = item.getItemStack();
                if (isTaggedRitualMace(stack)) {
                    handleRitualMaceRemoved(stack, "removed by admin");
                    item.remove();
                    removed++;
                } else if (containerItemContainsTrackedMace(stack)) {
                    removed += removeTrackedFromContainerItem(stack, true, "removed by admin");
                    // The edited shulker stack is set back on the entity so that the dropped item
                    // reflects the cleared contents.
                    item.setItemStack(stack);
                }
            }

            for (Chunk chunk : world.getLoadedChunks()) {
                for (BlockState state : chunk.getTileEntities()) {
                    if (state instanceof InventoryHolder) {
                        Inventory inv = ((InventoryHolder) state).getInventory();
                        removed += removeTrackedFromInventory(inv, true, "removed by admin");
                    }
                }
            }
        }

        saveData();
        return removed;
    }

    private boolean isAllowedContainer(Inventory inventory) {
        if (inventory == null) return false;
        return inventory.getType() == InventoryType.CHEST;
    }

    /**
     * Types that count as containers when their block is broken; onContainerBlockBreak returns
     * early for shulker boxes, so that entry is never reached from there.
     */
    private boolean isContainerInventory(Inventory inventory) {
        if (inventory == null) return false;
        InventoryType type = inventory.getType();
        return type == InventoryType.CHEST
                || type == InventoryType.ENDER_CHEST
                || type == InventoryType.BARREL
                || type == InventoryType.HOPPER
                || type == InventoryType.SHULKER_BOX
                || type == InventoryType.DISPENSER
                || type == InventoryType.DROPPER
                || type == InventoryType.FURNACE
                || type == InventoryType.BLAST_FURNACE
                || type == InventoryType.SMOKER
                || type == InventoryType.BREWING
                || type == InventoryType.CRAFTER;
    }

    private void destroyContainerMace(ItemStack stack, String reason) {
        if (!isTaggedRitualMace(stack)) return;
        handleRitualMaceRemoved(stack, reason);
    }

    /**
     * Builds the info text: totals, blocked enchantments, the storage rules, and every tagged mace
     * found in online players' inventories, dropped item entities, and block-entity inventories in
     * loaded chunks. Maces inside shulker items or bundles are not listed.
     */
    private List<String> buildMaceInfoLines() {
        List<String> lines = new ArrayList<>();
        lines.add("&5&l» Locked Mace Information «");
        lines.add("");
        lines.add("&7Crafted Total: &f" + craftedMaces);
        lines.add("&7Currently Active: &e" + activeTaggedMaces + "&7/&6" + maxCrafts);
        lines.add("&7Blocked Enchants: &f" + (blockedEnchantments.isEmpty() ? "&aNone" : String.join(", ", getBlockedEnchantNames())));
        lines.add("");
        lines.add("&d&l[ &fStorage &d&l]");
        lines.add(formatStatus("Ender Chest", blockEnderChestStorage) + " &8| " + formatStatus("Shulkers", blockShulkerStorage));
        lines.add(formatStatus("Bundles", blockBundleStorage) + " &8| " + formatStatus("Containers", blockContainerBlockStorage));
        lines.add(formatStatus("Entities", blockStorageEntityStorage) + " &8| " + formatStatus("Item Frames", blockItemFrameStorage));
        lines.add(formatStatus("Shelves", blockShelfStorage));

        List<String> locations = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            for (Player player : world.getPlayers()) {
                for (ItemStack stack : player.getInventory().getContents()) {
                    if (isTaggedRitualMace(stack)) {
                        locations.add("&7Mace &f" + getRitualMaceId(stack) + "&7 holder: &d" + player.getName() + "&7 | last holder: &b" + getLastHolderName(stack) + "&7 | forged by: &f" + getCrafterName(stack));
                    }
                }
                ItemStack offhand = player.getInventory().getItemInOffHand();
                if (isTaggedRitualMace(offhand)) {
                    locations.add("&7Mace &f" + getRitualMaceId(offhand) + "&7 holder: &d" + player.getName() + "&7 | last holder: &b" + getLastHolderName(offhand) + "&7 | forged by: &f" + getCrafterName(offhand));
                }
            }

            for (Item item : world.getEntitiesByClass(Item.class)) {
                if (isTaggedRitualMace(item.getItemStack())) {
                    ItemStack stack = item.getItemStack();
                    Location loc = item.getLocation();
                    locations.add("&7Mace &f" + getRitualMaceId(stack) + "&7 is on the ground at &f" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + "&7 | last holder: &b" + getLastHolderName(stack) + "&7 | forged by: &f" + getCrafterName(stack));
                }
            }

            for (Chunk chunk : world.getLoadedChunks()) {
                for (BlockState state : chunk.getTileEntities()) {
                    if (state instanceof InventoryHolder) {
                        Inventory inventory = ((InventoryHolder) state).getInventory();
                        for (ItemStack stack : inventory.getContents()) {
                            if (isTaggedRitualMace(stack)) {
                                Location loc = state.getLocation();
                                locations.add("&7Mace &f" + getRitualMaceId(stack) + "&7 is in a container at &f" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + "&7 | last holder: &b" + getLastHolderName(stack) + "&7 | forged by: &f" + getCrafterName(stack));
                            }
                        }
                    }
                }
            }
        }

        if (locations.isEmpty()) {
            lines.add("&7Current holder: &fNo tracked mace was found in online players, loaded containers, or the ground.");
        } else {
            lines.add("&7Tracked mace locations:");
            lines.addAll(locations);
        }

        lines.add("");
        lines.add("&7Created By: Acme Works ");
        return lines;
    }

    /**
     * A red cross means the storage type is blocked for maces and a green check means it is
     * allowed.
     */
    private String formatStatus(String label, boolean blocked) {
        String status = blocked ? "&c✕" : "&a✔";
        return "&7" + label + ": " + status;
    }

    /**
     * Matches the command's registered name in lower case, so aliases defined for a command reach
     * the same branch. Only maceritual works without the lockedmace.admin permission. Unknown
     * names return false so that Bukkit shows the usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String cmd = command.getName().toLowerCase();
        if (cmd.equals("maceritual")) {
            for (String line : buildMaceInfoLines()) send(sender, line);
            return true;
        }
        if (cmd.equals("removemaces")) {
            if (!sender.hasPermission("lockedmace.admin")) { send(sender, "&cNo permission."); return true; }
            // Removal reports each found mace through handleRitualMaceRemoved, so the active count
            // drops once per distinct id.
            int removed = removeAllTrackedMacesEverywhere();
            send(sender, "&aRemoved &f" + removed + " &aritual mace(s).");
            sendTitleToAll("&c&lALL MACES REMOVED", "&7All ritual maces were wiped by an admin");
            return true;
        }
        if (cmd.equals("lockedmacereload") || cmd.equals("lmreload")) {
            if (!sender.hasPermission("lockedmace.admin")) { send(sender, "&cNo permission."); return true; }
            loadData();
            send(sender, "&aLockedMace config reloaded.");
            return true;
        }
        if (cmd.equals("rituals")) {
            if (!sender.hasPermission("lockedmace.admin")) { send(sender, "&cNo permission."); return true; }
            if (args.length != 1) { send(sender, "&eUse: /rituals <on|off>"); return true; }
            if (args[0].equalsIgnoreCase("on")) {
                ritualsEnabled = true;
                // Written into the loaded config and saved directly, so the switch survives a
                // restart; it does not reread the file first as saveData does.
                getConfig().set("settings.rituals-enabled", true);
                saveConfig();
                send(sender, "&aRituals enabled.");
                sendTitleToAll("&5&lRITUALS ENABLED", "&7Mace rituals can now be started");
                return true;
            }
            if (args[0].equalsIgnoreCase("off")) {
                ritualsEnabled = false;
                getConfig().set("settings.rituals-enabled", false);
                saveConfig();
                // Turning rituals off stops every running ritual through a copy of the map,
                // because cancel removes sessions from it.
                for (RitualSession session : new ArrayList<>(activeRituals.values())) {
                    session.cancel(false);
                }
                send(sender, "&cRituals disabled.");
                sendTitleToAll("&4&lRITUALS DISABLED", "&7Any active rituals were stopped");
                return true;
            }
            send(sender, "&eUse: /rituals <on|off>");
            return true;
        }
        return false;
    }

    /**
     * Any right-click on an item frame while holding a tagged mace in the interacting hand is
     * cancelled, whether or not the frame is empty. An invalid mace is deleted from that hand
     * instead. updateInventory resyncs the client, which may already show the item moved.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onItemFramePlace(PlayerInteractEntityEvent event) {
        if (!blockItemFrameStorage) return;
        if (!(event.getRightClicked() instanceof ItemFrame) && !(event.getRightClicked() instanceof GlowItemFrame)) return;
        Player player = event.getPlayer();
        ItemStack handItem = player.getInventory().getItem(event.getHand());
        if (!isTaggedRitualMace(handItem)) return;
        if (purgeInvalidTaggedRitualMace(handItem, "item frame place")) {
            player.getInventory().setItem(event.getHand(), null);
            event.setCancelled(true);
            player.updateInventory();
            send(player, "&cAn invalid glitched ritual mace was deleted.");
            return;
        }
        event.setCancelled(true);
        player.updateInventory();
        send(player, getBlockedItemFrameMessage());
    }

    /**
     * Runs at MONITOR only for breaks that go ahead; a tagged mace in the broken frame is reported
     * as destroyed.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemFrameBreak(HangingBreakEvent event) {
        if (!(event.getEntity() instanceof ItemFrame) && !(event.getEntity() instanceof GlowItemFrame)) return;
        ItemStack framedItem;
        if (event.getEntity() instanceof ItemFrame) {
            framedItem = ((ItemFrame) event.getEntity()).getItem();
        } else if (event.getEntity() instanceof GlowItemFrame) {
            framedItem = ((GlowItemFrame) event.getEntity()).getItem();
        } else {
            return;
        }
        if (!isTaggedRitualMace(framedItem)) return;
        handleRitualMaceRemoved(framedItem, "removed from item frame");
    }

    /**
     * Checks in this order. Any recipe whose result is a mace but whose grid is not the custom
     * pattern loses its result; since isCustomMaceRecipe is false while maces are disabled, every
     * mace result is cleared then. While maces are disabled, the result is also cleared, and flow
     * banner patterns are deleted from the grid when rituals are off as well. Otherwise the custom
     * pattern shows a preview mace while under the cap and nothing once the cap is reached.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        if (!(event.getInventory() instanceof CraftingInventory)) return;
        CraftingInventory inv = (CraftingInventory) event.getInventory();
        ItemStack[] matrix = inv.getMatrix();
        ItemStack recipeResult = event.getRecipe() != null ? event.getRecipe().getResult() : null;

        if (recipeResult != null && recipeResult.getType() == Material.MACE && !isCustomMaceRecipe(inv)) {
            inv.setResult(null);
            return;
        }

        if (!macesEnabled) {
            inv.setResult(null);
            // With the banner setting on, flow patterns in the grid are deleted only while rituals
            // are also off; otherwise any banner piece simply keeps the result empty.
            if (disableBannerPieceWhenDisabled) {
                boolean changed = false;
                for (int i = 0; i < matrix.length; i++) {
                    ItemStack stack = matrix[i];
                    if (shouldAutoDeleteDisabledFlowBannerPattern(stack)) {
                        matrix[i] = null;
                        changed = true;
                    } else if (isBannerPiece(stack)) {
                        inv.setResult(null);
                    }
                }
                if (changed) {
                    inv.setMatrix(matrix);
                }
            }
            return;
        }

        if (isCustomMaceRecipe(inv) && !hasReachedCap()) {
            // The preview is never handed out as is: onResultClick cancels the click and starts a
            // ritual, and the real mace is made when the ritual ends.
            inv.setResult(createTaggedRitualMace());
        } else if (isCustomMaceRecipe(inv)) {
            inv.setResult(null);
        }
    }

    /**
     * Crafter blocks never output a mace; the craft is cancelled and a small smoke puff appears at
     * the block's centre.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCrafterCraft(CrafterCraftEvent event) {
        ItemStack result = event.getResult();
        if (result == null || result.getType() != Material.MACE) return;
        event.setCancelled(true);
        event.getBlock().getWorld().spawnParticle(
                Particle.SMOKE,
                event.getBlock().getLocation().add(0.5, 0.5, 0.5),
                8, 0.2, 0.2, 0.2, 0.01
        );
    }

    /**
     * Steps in order: delete flow banner patterns on the clicked slot or cursor while rituals are
     * off; strip blocked enchantments from tagged maces on either side; delete invalid maces;
     * handle the workbench result slot as a ritual start; then refuse moves of tagged maces into
     * blocked storage or bundles. Each blocking branch cancels, resyncs the client, and stops.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onResultClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        if (shouldAutoDeleteDisabledFlowBannerPattern(event.getCurrentItem())) {
            event.setCurrentItem(null);
            event.setCancelled(true);
            player.updateInventory();
            send(player, "&cFlow banner patterns are deleted while rituals are disabled.");
            return;
        }

        if (shouldAutoDeleteDisabledFlowBannerPattern(event.getCursor())) {
            event.setCursor(null);
            event.setCancelled(true);
            player.updateInventory();
            send(player, "&cFlow banner patterns are deleted while rituals are disabled.");
            return;
        }

        ItemStack clickedCurrent = event.getCurrentItem();
        ItemStack clickedCursor = event.getCursor();

        // The stripped stack is pushed back through the event so the slot or cursor keeps the
        // change.
        if (isTaggedRitualMace(clickedCurrent) && stripBlockedEnchants(clickedCurrent)) {
            event.setCurrentItem(clickedCurrent);
        }
        if (isTaggedRitualMace(clickedCursor) && stripBlockedEnchants(clickedCursor)) {
            event.setCursor(clickedCursor);
        }

        if (purgeInvalidTaggedRitualMace(clickedCurrent, "inventory click current")) {
            event.setCurrentItem(null);
            event.setCancelled(true);
            player.updateInventory();
            send(player, "&cAn invalid glitched ritual mace was deleted.");
            return;
        }

        if (purgeInvalidTaggedRitualMace(clickedCursor, "inventory click cursor")) {
            event.setCursor(null);
            event.setCancelled(true);
            player.updateInventory();
            send(player, "&cAn invalid glitched ritual mace was deleted.");
            return;
        }

        if (event.getInventory() instanceof CraftingInventory) {
            CraftingInventory inv = (CraftingInventory) event.getInventory();
            // Taking the mace result starts a ritual at the targeted table instead of crafting directly
            if (event.getInventory().getType() == InventoryType.WORKBENCH && event.getRawSlot() == RESULT_SLOT && isCustomMaceRecipe(inv)) {
                ItemStack result = inv.getResult();
                if (!isTaggedRitualMace(result)) return;

                event.setCancelled(true);
                // Double-clicks and shift-clicks are cancelled silently, so a ritual starts only
                // from a plain click on the result.
                if (event.getClick() == ClickType.DOUBLE_CLICK || event.getClick() == ClickType.SHIFT_LEFT || event.getClick() == ClickType.SHIFT_RIGHT) {
                    player.updateInventory();
                    return;
                }
                if (!ritualsEnabled) {
                    send(player, "&cRituals are currently disabled.");
                    player.updateInventory();
                    return;
                }
                if (activeRituals.containsKey(player.getUniqueId())) {
                    send(player, "&cYou are already performing a mace ritual.");
                    player.updateInventory();
                    return;
                }
                if (hasReachedCap()) {
                    send(player, "&cThe ritual mace limit has been reached.");
                    inv.setResult(null);
                    player.updateInventory();
                    return;
                }

                // The ritual is tied to the block the player is looking at within 6 blocks, not to
                // the open inventory, so that block must be a crafting table.
                Block craftBlock = player.getTargetBlockExact(6);
                if (craftBlock == null || craftBlock.getType() != Material.CRAFTING_TABLE) {
                    send(player, "&cLook directly at the crafting table and click the result again.");
                    player.updateInventory();
                    return;
                }

                if (activeRitualBlocks.containsKey(craftBlock.getLocation())) {
                    send(player, "&cThat table is already being used for a ritual.");
                    player.updateInventory();
                    return;
                }

                // Ingredients are taken only after every check has passed; clearing the result
                // stops the same click from also handing out the preview, and the grid is
                // evaluated again on the next prepare event.
                consumeRecipeItems(inv);
                inv.setResult(null);
                player.updateInventory();

                // The session goes into both maps before begin, so the cap and the
                // one-ritual-per-player and per-table checks see it at once.
                RitualSession session = new RitualSession(player, craftBlock, ritualSeconds);
                activeRituals.put(player.getUniqueId(), session);
                activeRitualBlocks.put(craftBlock.getLocation(), session);
                session.begin();
                return;
            }
        }

        Inventory clickedInventory = event.getClickedInventory();
        ItemStack cursor = event.getCursor();
        ItemStack current = event.getCurrentItem();

        // Placing a mace from the cursor into a slot of a blocked inventory.
        if (clickedInventory != null && isBlockedStorageInventory(clickedInventory) && isTaggedRitualMace(cursor)) {
            event.setCancelled(true);
            player.updateInventory();
            send(player, getBlockedStorageMessage(clickedInventory));
            return;
        }

        // A mace on the cursor clicked onto a bundle in a slot, or a bundle on the cursor clicked
        // onto a mace, would put the mace in the bundle; both directions are refused.
        if (blockBundleStorage && isBundle(current) && isTaggedRitualMace(cursor)) {
            event.setCancelled(true);
            player.updateInventory();
            send(player, getBlockedBundleMessage());
            return;
        }

        if (blockBundleStorage && isBundle(cursor) && isTaggedRitualMace(current)) {
            event.setCancelled(true);
            player.updateInventory();
            send(player, getBlockedBundleMessage());
            return;
        }

        // A shift-click sends the item to the other inventory of the view, so the top inventory is
        // checked for blocked storage.
        if (event.isShiftClick() && isTaggedRitualMace(current)) {
            Inventory top = event.getView().getTopInventory();
            if (isBlockedStorageInventory(top)) {
                event.setCancelled(true);
                player.updateInventory();
                send(player, getBlockedStorageMessage(top));
                return;
            }
        }

        // Hotbar-number-key swaps are cancelled when the clicked slot of a blocked inventory holds
        // a tagged mace.
        if (clickedInventory != null && isBlockedStorageInventory(clickedInventory) && isTaggedRitualMace(current) && event.getClick() == ClickType.NUMBER_KEY) {
            event.setCancelled(true);
            player.updateInventory();
            send(player, getBlockedStorageMessage(clickedInventory));
            return;
        }

        // getHotbarButton gives the hotbar index 0 to 8 of the number key pressed; a mace in that
        // hotbar slot swapped onto a bundle is refused.
        if (blockBundleStorage && event.getClick() == ClickType.NUMBER_KEY) {
            ItemStack hotbarItem = event.getWhoClicked().getInventory().getItem(event.getHotbarButton());
            if (isBundle(clickedCurrent) && isTaggedRitualMace(hotbarItem)) {
                event.setCancelled(true);
                player.updateInventory();
                send(player, getBlockedBundleMessage());
            }
        }
    }

    /**
     * getInventory is the view's top inventory, so the workbench check applies only when the
     * custom pattern is in the grid and the drag covers the result slot. Flow banner patterns and
     * invalid maces on the old cursor are deleted by clearing the cursor. A tagged mace dragged
     * while a blocked container is open is refused for the whole drag.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getInventory() instanceof CraftingInventory) {
            CraftingInventory inv = (CraftingInventory) event.getInventory();
            if (event.getInventory().getType() == InventoryType.WORKBENCH && isCustomMaceRecipe(inv) && event.getRawSlots().contains(RESULT_SLOT)) {
                event.setCancelled(true);
                return;
            }
        }

        if (shouldAutoDeleteDisabledFlowBannerPattern(event.getOldCursor())) {
            event.setCancelled(true);
            if (event.getWhoClicked() instanceof Player) {
                Player player = (Player) event.getWhoClicked();
                player.setItemOnCursor(null);
                player.updateInventory();
                send(player, "&cFlow banner patterns are deleted while rituals are disabled.");
            }
            return;
        }

        if (purgeInvalidTaggedRitualMace(event.getOldCursor(), "inventory drag cursor")) {
            event.setCancelled(true);
            if (event.getWhoClicked() instanceof Player) {
                Player player = (Player) event.getWhoClicked();
                player.setItemOnCursor(null);
                player.updateInventory();
                send(player, "&cAn invalid glitched ritual mace was deleted.");
            }
            return;
        }

        if (isBlockedStorageInventory(event.getInventory()) && isTaggedRitualMace(event.getOldCursor())) {
            event.setCancelled(true);
            if (event.getWhoClicked() instanceof Player) {
                ((Player) event.getWhoClicked()).updateInventory();
                send((Player) event.getWhoClicked(), getBlockedStorageMessage(event.getInventory()));
            }
            return;
        }

        // Dragging a bundle across slots that hold tagged maces is refused; raw slot 0 is skipped.
        if (blockBundleStorage && isBundle(event.getOldCursor())) {
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot == RESULT_SLOT) continue;
                ItemStack target = event.getView().getItem(rawSlot);
                if (isTaggedRitualMace(target)) {
                    event.setCancelled(true);
                    if (event.getWhoClicked() instanceof Player) {
                        ((Player) event.getWhoClicked()).updateInventory();
                        send((Player) event.getWhoClicked(), getBlockedBundleMessage());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Covers automatic transfers such as hoppers. A flow banner pattern is replaced by air and its
     * move cancelled; a tagged mace is kept out of any destination that isBlockedStorageInventory
     * refuses.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        if (shouldAutoDeleteDisabledFlowBannerPattern(event.getItem())) {
            event.setCancelled(true);
            event.setItem(new ItemStack(Material.AIR));
            return;
        }
        if (!isTaggedRitualMace(event.getItem())) return;
        if (!isBlockedStorageInventory(event.getDestination())) return;
        event.setCancelled(true);
    }

    /**
     * Covers an inventory such as a hopper picking up an item entity: a flow banner pattern entity
     * is deleted, and a tagged mace stays on the ground when that inventory is blocked storage.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryPickup(InventoryPickupItemEvent event) {
        if (shouldAutoDeleteDisabledFlowBannerPattern(event.getItem().getItemStack())) {
            event.setCancelled(true);
            event.getItem().remove();
            return;
        }
        if (!isTaggedRitualMace(event.getItem().getItemStack())) return;
        if (isBlockedStorageInventory(event.getInventory())) event.setCancelled(true);
    }

    /**
     * Setting an offer to null removes that button from the enchanting table for a tagged mace;
     * the enchantments actually applied are checked again in onEnchantMace.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareItemEnchant(PrepareItemEnchantEvent event) {
        ItemStack item = event.getItem();
        if (!isTaggedRitualMace(item)) return;
        if (blockedEnchantments.isEmpty()) return;

        EnchantmentOffer[] offers = event.getOffers();
        if (offers == null) return;

        for (int i = 0; i < offers.length; i++) {
            EnchantmentOffer offer = offers[i];
            if (offer == null) continue;
            if (isBlockedEnchant(offer.getEnchantment(), offer.getEnchantmentLevel())) {
                offers[i] = null;
            }
        }
    }

    /**
     * If any input or the result is a tagged mace, the result is replaced by a clone with blocked
     * enchantments removed. Example: with density blocked from level 3 and a result carrying
     * Density IV and Unbreaking III, the anvil shows the mace with only Unbreaking III. If a
     * blocked enchantment is still present afterwards, no result is shown.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        ItemStack first = event.getInventory().getFirstItem();
        ItemStack second = event.getInventory().getSecondItem();
        ItemStack result = event.getResult();

        boolean involvesRitualMace = isTaggedRitualMace(first) || isTaggedRitualMace(second) || isTaggedRitualMace(result);
        if (!involvesRitualMace) return;

        if (result == null) return;
        ItemStack clone = result.clone();
        stripBlockedEnchants(clone);
        if (hasBlockedEnchant(clone)) {
            event.setResult(null);
        } else {
            event.setResult(clone);
        }
    }

    /**
     * Blocked entries are removed through the iterator from the map of enchantments to apply. If
     * nothing is left, the enchant is cancelled; otherwise the rest is applied and the enchanter
     * is told about the removed ones.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEnchantMace(EnchantItemEvent event) {
        ItemStack item = event.getItem();
        if (!isTaggedRitualMace(item)) return;
        if (blockedEnchantments.isEmpty()) return;

        boolean blocked = false;
        Iterator<Map.Entry<Enchantment, Integer>> it = event.getEnchantsToAdd().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Enchantment, Integer> entry = it.next();
            if (isBlockedEnchant(entry.getKey(), entry.getValue())) {
                it.remove();
                blocked = true;
            }
        }

        if (blocked) {
            if (event.getEnchantsToAdd().isEmpty()) {
                event.setCancelled(true);
            }
            if (event.getEnchanter() != null) {
                send(event.getEnchanter(), "&cThat enchantment level is blocked on the ritual mace.");
            }
        }
    }

    /**
     * Applies to any entity: a flow banner pattern entity is deleted while rituals are off. For
     * humans, an invalid tagged mace is deleted; otherwise the picker is written as last holder
     * and the stack set back on the entity so the picked-up item carries it. Other entity types
     * pick up tagged maces unchanged.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityPickup(EntityPickupItemEvent event) {
        Item itemEntity = event.getItem();
        ItemStack stack = itemEntity.getItemStack();

        if (shouldAutoDeleteDisabledFlowBannerPattern(stack)) {
            event.setCancelled(true);
            itemEntity.remove();
            if (event.getEntity() instanceof Player) {
                Player player = (Player) event.getEntity();
                player.updateInventory();
                send(player, "&cFlow banner patterns are deleted while rituals are disabled.");
            }
            return;
        }

        if (!isTaggedRitualMace(stack)) return;
        if (event.getEntity() instanceof HumanEntity) {
            HumanEntity human = (HumanEntity) event.getEntity();
            if (purgeInvalidTaggedRitualMace(stack, "entity pickup")) {
                event.setCancelled(true);
                itemEntity.remove();
                if (human instanceof Player) {
                    Player player = (Player) human;
                    player.updateInventory();
                    send(player, "&cAn invalid glitched ritual mace was deleted.");
                }
                return;
            }

            updateLastHolder(stack, human instanceof Player ? (Player) human : null);
            itemEntity.setItemStack(stack);
        }
    }

    /**
     * Hitting the active ritual block gives the player Darkness for 60 ticks (3 s) at level I,
     * without ambient or particles but with an icon.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onRitualBlockDamage(BlockDamageEvent event) {
        Block block = event.getBlock();
        RitualSession session = activeRitualBlocks.get(block.getLocation());
        if (session == null) return;
        if (block.getType() != Material.REINFORCED_DEEPSLATE) return;

        Player player = event.getPlayer();
        player.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 60, 0, false, false, true));
    }

    /**
     * Breaking the active ritual block announces the interruption and then cancels the session,
     * which clears both maps and removes the breezes.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onRitualBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        RitualSession session = activeRitualBlocks.get(block.getLocation());
        if (session == null) return;
        if (block.getType() != Material.REINFORCED_DEEPSLATE) return;
        sendTitleToAll("&4&lRITUAL INTERRUPTED", "&7The ritual block was destroyed");
        session.cancel(false);
    }

    /**
     * At MONITOR with ignoreCancelled, only breaks that go ahead are handled. Shulker boxes are
     * skipped because their contents stay inside the dropped box item; in other container types
     * each tagged mace is reported destroyed and cleared from the inventory.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onContainerBlockBreak(BlockBreakEvent event) {
        BlockState state = event.getBlock().getState();

        if (state instanceof ShulkerBox) {
            return;
        }

        if (state instanceof InventoryHolder) {
            Inventory inventory = ((InventoryHolder) state).getInventory();
            if (!isContainerInventory(inventory)) return;
            removeTrackedFromInventory(inventory, true, "destroyed with container");
        }
    }

    /**
     * A mace whose durability ran out counts as destroyed.
     */
    @EventHandler
    public void onPlayerItemBreak(PlayerItemBreakEvent event) {
        ItemStack broken = event.getBrokenItem();
        if (!isTaggedRitualMace(broken)) return;
        handleRitualMaceRemoved(broken, "broken");
    }

    /**
     * A flow banner pattern dropped while rituals are off is deleted at once. A tagged mace gets
     * the ground flag and is set back on the dropped entity, so a later despawn, burn or fall into
     * the void counts as destruction. Invalid maces are deleted instead of dropped.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDropMace(PlayerDropItemEvent event) {
        Item itemEntity = event.getItemDrop();
        ItemStack stack = itemEntity.getItemStack();

        if (shouldAutoDeleteDisabledFlowBannerPattern(stack)) {
            itemEntity.remove();
            event.getPlayer().updateInventory();
            send(event.getPlayer(), "&cFlow banner patterns are deleted while rituals are disabled.");
            return;
        }

        if (!isTaggedRitualMace(stack)) return;
        if (purgeInvalidTaggedRitualMace(stack, "player drop")) {
            itemEntity.remove();
            event.getPlayer().updateInventory();
            send(event.getPlayer(), "&cAn invalid glitched ritual mace was deleted.");
            return;
        }
        markAsGroundTracked(stack);
        itemEntity.setItemStack(stack);
    }

    /**
     * Despawning of a flagged mace counts as destruction; a despawning shulker item has the maces
     * inside it reported and removed.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemDespawn(ItemDespawnEvent event) {
        ItemStack stack = event.getEntity().getItemStack();
        if (isGroundTracked(stack)) {
            handleRitualMaceRemoved(stack, "despawned");
            return;
        }
        if (containerItemContainsTrackedMace(stack)) {
            removeTrackedFromContainerItem(stack, true, "destroyed with shulker item");
        }
    }

    /**
     * Item entities holding a tagged mace never merge, so each mace keeps its own entity and tags.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onItemMerge(ItemMergeEvent event) {
        if (isTaggedRitualMace(event.getEntity().getItemStack()) || isTaggedRitualMace(event.getTarget().getItemStack())) {
            event.setCancelled(true);
        }
    }

    /**
     * Combustion fires before the item is gone, so the check runs one tick later. Only if the
     * entity is then invalid or dead is the captured stack reported, as a flagged mace or as a
     * shulker item holding maces.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemCombust(EntityCombustEvent event) {
        if (!(event.getEntity() instanceof Item)) return;
        Item itemEntity = (Item) event.getEntity();
        ItemStack stack = itemEntity.getItemStack();
        if (!isGroundTracked(stack) && !containerItemContainsTrackedMace(stack)) return;
        // Check on the next tick whether the item entity was actually destroyed
        Bukkit.getScheduler().runTask(this, () -> {
            if (!itemEntity.isValid() || itemEntity.isDead()) {
                if (isGroundTracked(stack)) {
                    handleRitualMaceRemoved(stack, "destroyed");
                } else {
                    removeTrackedFromContainerItem(stack, true, "destroyed with shulker item");
                }
            }
        });
    }

    /**
     * Only lava, void, fire and explosion damage is followed up, with the same next-tick check as
     * for combustion, since an item that survives the damage is not lost.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onGroundItemDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Item)) return;
        Item itemEntity = (Item) event.getEntity();
        ItemStack stack = itemEntity.getItemStack();
        if (!isGroundTracked(stack) && !containerItemContainsTrackedMace(stack)) return;

        EntityDamageEvent.DamageCause cause = event.getCause();
        if (cause != EntityDamageEvent.DamageCause.LAVA
                && cause != EntityDamageEvent.DamageCause.VOID
                && cause != EntityDamageEvent.DamageCause.FIRE
                && cause != EntityDamageEvent.DamageCause.FIRE_TICK
                && cause != EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
                && cause != EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) return;

        Bukkit.getScheduler().runTask(this, () -> {
            if (!itemEntity.isValid() || itemEntity.isDead()) {
                if (isGroundTracked(stack)) {
                    handleRitualMaceRemoved(stack, "destroyed");
                } else {
                    removeTrackedFromContainerItem(stack, true, "destroyed with shulker item");
                }
            }
        });
    }

    /**
     * Every tagged mace in the death drops is taken out of the drops and reported destroyed, so a
     * mace never drops on death. Ids are collected before the drops are changed. A tagged mace
     * still in the inventory whose id was not among the drops is reported lost only when it
     * carries Curse of Vanishing. Example: a mace with id X in the drops is reported there, and
     * the same X found in the inventory afterwards is skipped.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        List<ItemStack> drops = event.getDrops();
        List<String> droppedIds = new ArrayList<>();
        if (drops != null) {
            for (ItemStack stack : drops) {
                if (isTaggedRitualMace(stack)) {
                    String id = getRitualMaceId(stack);
                    if (id != null) {
                        droppedIds.add(id);
                    }
                }
            }
        }

        List<ItemStack> removed = new ArrayList<>();
        if (drops != null) {
            Iterator<ItemStack> iterator = drops.iterator();
            while (iterator.hasNext()) {
                ItemStack stack = iterator.next();
                if (isTaggedRitualMace(stack)) {
                    removed.add(stack);
                    iterator.remove();
                }
            }
        }
        for (ItemStack stack : removed) {
            handleRitualMaceRemoved(stack, "destroyed");
        }

        for (ItemStack stack : event.getEntity().getInventory().getContents()) {
            if (!isTaggedRitualMace(stack)) continue;
            String maceId = getRitualMaceId(stack);
            if (maceId != null && droppedIds.contains(maceId)) {
                continue;
            }
            if (stack.containsEnchantment(Enchantment.VANISHING_CURSE)) {
                handleRitualMaceRemoved(stack, "lost to curse of vanishing");
            }
        }
    }

    /**
     * The join check works on a contents array and writes it back with setContents. Flow banner
     * patterns (while rituals are off) and invalid maces are cleared, and the joining player is
     * written as last holder of valid maces. The off-hand is handled the same way.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player joined = event.getPlayer();
        boolean removedInvalid = false;

        ItemStack[] contents = joined.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            if (shouldAutoDeleteDisabledFlowBannerPattern(contents[i])) {
                contents[i] = null;
                removedInvalid = true;
            } else if (purgeInvalidTaggedRitualMace(contents[i], "player join inventory")) {
                contents[i] = null;
                removedInvalid = true;
            } else if (isTaggedRitualMace(contents[i])) {
                updateLastHolder(contents[i], joined);
            }
        }
        joined.getInventory().setContents(contents);

        ItemStack offhand = joined.getInventory().getItemInOffHand();
        if (shouldAutoDeleteDisabledFlowBannerPattern(offhand)) {
            joined.getInventory().setItemInOffHand(null);
            removedInvalid = true;
        } else if (purgeInvalidTaggedRitualMace(offhand, "player join offhand")) {
            joined.getInventory().setItemInOffHand(null);
            removedInvalid = true;
        } else if (isTaggedRitualMace(offhand)) {
            updateLastHolder(offhand, joined);
            joined.getInventory().setItemInOffHand(offhand);
        }

        if (removedInvalid) {
            joined.updateInventory();
            send(joined, "&cBlocked glitched ritual items were deleted from your inventory.");
        }

        // begin only shows the boss bar to players online when a ritual started, so late joiners
        // are added here.
        for (RitualSession session : activeRituals.values()) {
            session.addViewer(joined);
        }
    }

    /**
     * Leaving stops the player's own ritual; cancel also clears the block map entry, restores the
     * table and removes the breezes.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        RitualSession session = activeRituals.remove(event.getPlayer().getUniqueId());
        if (session != null) {
            session.cancel(false);
        }
    }

    /**
     * One running ritual tied to an owner and a crafting-table block. begin swaps the block to
     * reinforced deepslate, spawns breezes and starts a repeating one-second task. The task ends
     * the ritual either by dropping the finished mace or by interruption, and cancel is the single
     * cleanup path for both, for quits, and for shutdown.
     */
    private class RitualSession {
        private final Player owner;
        private final UUID uuid;
        private final Block ritualBlock;
        private final Location blockLocation;
        private final Location ritualLocation;
        private final World world;
        private final BossBar bossBar;
        private final int totalSeconds;
        private final List<Breeze> breezes = new ArrayList<>();
        private int secondsLeft;
        private BukkitRunnable task;

        RitualSession(Player owner, Block craftingTableBlock, int totalSeconds) {
            this.owner = owner;
            this.uuid = owner.getUniqueId();
            this.ritualBlock = craftingTableBlock;
            this.blockLocation = craftingTableBlock.getLocation();
            // Effects, breezes and the finished mace are centred on the top face of the table
            // block: offset 0.5, 1.0, 0.5.
            this.ritualLocation = craftingTableBlock.getLocation().add(0.5, 1.0, 0.5);
            this.world = craftingTableBlock.getWorld();
            this.totalSeconds = totalSeconds;
            this.secondsLeft = totalSeconds;
            // The bar is created here but shown to no one until begin adds the online players.
            this.bossBar = Bukkit.createBossBar(
                    ChatColor.DARK_PURPLE + "☠ Mace Ritual ☠",
                    BarColor.PURPLE,
                    BarStyle.SEGMENTED_12
            );
        }

        void begin() {
            for (Player online : Bukkit.getOnlinePlayers()) {
                bossBar.addPlayer(online);
            }
            bossBar.setVisible(true);
            bossBar.setProgress(1.0);
            // The table becomes reinforced deepslate without a physics update; the block check in
            // the task and the damage and break listeners all use this material to recognise the
            // ritual block.
            ritualBlock.setType(Material.REINFORCED_DEEPSLATE, false);

            sendTitleToAll("&5&lRITUAL STARTED", "&d" + owner.getName() + " at " + blockLocation.getBlockX() + ", " + blockLocation.getBlockY() + ", " + blockLocation.getBlockZ());
            playGlobalSound(Sound.ENTITY_WITHER_SPAWN, 0.9f, 0.9f);
            playGlobalSound(Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 0.7f);
            playBigStartEffects();

            // The first breezes spawn right away; the task tops them up again later.
            refillBreezesToTarget();

            task = new BukkitRunnable() {
                @Override
                public void run() {
                    // Within the anonymous BukkitRunnable, RitualSession.this.cancel is needed,
                    // since a bare cancel would only stop the runnable and skip the session
                    // cleanup.
                    if (!owner.isOnline()) {
                        RitualSession.this.cancel(false);
                        return;
                    }

                    // Any change to the block, by breaking or replacement, ends the ritual on the
                    // next run.
                    if (ritualBlock.getType() != Material.REINFORCED_DEEPSLATE) {
                        sendTitleToAll("&4&lRITUAL INTERRUPTED", "&7The ritual was broken at " + blockLocation.getBlockX() + ", " + blockLocation.getBlockY() + ", " + blockLocation.getBlockZ());
                        playGlobalSound(Sound.ENTITY_ENDER_DRAGON_GROWL, 0.8f, 0.7f);
                        RitualSession.this.cancel(false);
                        return;
                    }

                    // Example with totalSeconds 30: the first run leaves 29 and a progress of
                    // 29/30, about 0.967. The timer starts after 0 ticks and repeats every 20, so
                    // secondsLeft reaches 0 on the 30th run, about 29 seconds after the start.
                    secondsLeft--;
                    // The clamp keeps progress in range. With totalSeconds 0 the first run divides
                    // -1 by 0, giving negative infinity, which is clamped to 0, and the ritual
                    // finishes on that run.
                    double progress = Math.max(0.0, (double) secondsLeft / (double) totalSeconds);
                    bossBar.setProgress(progress);
                    bossBar.setTitle(ChatColor.DARK_PURPLE + "☠ Mace Ritual ☠ " + ChatColor.LIGHT_PURPLE + secondsLeft + "s");
                    String coordsText = ChatColor.GRAY + "Ritual Location " + ChatColor.DARK_GRAY + "| "
                            + ChatColor.GRAY + "X: " + ChatColor.WHITE + blockLocation.getBlockX()
                            + ChatColor.DARK_GRAY + " | " + ChatColor.GRAY + "Y: " + ChatColor.WHITE + blockLocation.getBlockY()
                            + ChatColor.DARK_GRAY + " | " + ChatColor.GRAY + "Z: " + ChatColor.WHITE + blockLocation.getBlockZ();
                    for (Player online : Bukkit.getOnlinePlayers()) {
                        online.sendActionBar(coordsText);
                    }

                    // Example with totalSeconds 30: secondsLeft 29 to 20 is above 19.8 and shows
                    // blue, 19 to 10 is above 9.9 and shows purple, and 9 to 0 shows red.
                    if (secondsLeft > totalSeconds * 0.66) {
                        bossBar.setColor(BarColor.BLUE);
                    } else if (secondsLeft > totalSeconds * 0.33) {
                        bossBar.setColor(BarColor.PURPLE);
                    } else {
                        bossBar.setColor(BarColor.RED);
                    }

                    playTickEffects();

                    // Breezes are topped up whenever secondsLeft is a multiple of 10, including 0
                    // on the final run; music repeats on multiples of 5 and, on the final run, is
                    // stopped again in the finish block.
                    if (secondsLeft % 10 == 0) {
                        cleanupDeadBreezes();
                        refillBreezesToTarget();
                    }

                    if (secondsLeft % 5 == 0) {
                        playNearbyMusic();
                    }

                    // The finished mace gets the owner as crafter, a fresh UUID id and the ground
                    // flag, so losing it on the ground counts. Counters rise and are saved before
                    // cancel removes the session from activeRituals, so the cap total stays the
                    // same across the handover.
                    if (secondsLeft <= 0) {
                        ItemStack mace = createTaggedRitualMace(owner, null);
                        markAsGroundTracked(mace);
                        world.dropItemNaturally(ritualLocation, mace);
                        activeTaggedMaces++;
                        craftedMaces++;
                        saveData();
                        stopNearbyMusic();
                        playFinishEffects();
                        sendTitleToAll("&6&lRITUAL COMPLETE", "&7A Mace has been created at " + blockLocation.getBlockX() + ", " + blockLocation.getBlockY() + ", " + blockLocation.getBlockZ());
                        playGlobalSound(Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 0.9f);
                        playGlobalSound(Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.9f, 1.0f);
                        RitualSession.this.cancel(true);
                    }
                }
            };
            // Runs on the main thread from the next tick, every 20 ticks, about once a second.
            task.runTaskTimer(LockedMacePlugin.this, 0L, 20L);
        }

        void addViewer(Player player) {
            bossBar.addPlayer(player);
        }

        /**
         * Distances are compared as squares to skip a square root; a radius of 28 compares against
         * 784. Only players in the ritual's world within that radius at this moment have the two
         * sounds stopped.
         */
        private void stopNearbyMusic() {
            double radiusSquared = musicRadius * musicRadius;
            for (Player online : world.getPlayers()) {
                if (online.getLocation().distanceSquared(ritualLocation) <= radiusSquared) {
                    online.stopSound(Sound.MUSIC_DISC_13);
                    online.stopSound(Sound.ENTITY_WITHER_AMBIENT);
                }
            }
        }

        /**
         * Lightning effects are visual only and do not cause damage or fire; three bolts strike
         * the centre and two diagonal points 1.5 blocks away.
         */
        private void playBigStartEffects() {
            world.strikeLightningEffect(ritualLocation);
            world.strikeLightningEffect(ritualLocation.clone().add(1.5, 0.0, 1.5));
            world.strikeLightningEffect(ritualLocation.clone().add(-1.5, 0.0, -1.5));

            world.spawnParticle(Particle.TRIAL_SPAWNER_DETECTION_OMINOUS, ritualLocation, 90, 1.4, 1.0, 1.4, 0.02);
            world.spawnParticle(Particle.PORTAL, ritualLocation, 140, 1.2, 1.0, 1.2, 0.3);
            world.spawnParticle(Particle.ENCHANT, ritualLocation, 120, 1.2, 1.0, 1.2, 0.6);
            world.spawnParticle(Particle.SOUL_FIRE_FLAME, ritualLocation, 70, 0.8, 0.5, 0.8, 0.02);

            world.playSound(ritualLocation, Sound.ENTITY_WITHER_SPAWN, 0.9f, 0.85f);
            world.playSound(ritualLocation, Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 0.7f);
            playNearbyMusic();
        }

        /**
         * Runs every second of the ritual: one visual bolt plus particles and sounds at the
         * centre.
         */
        private void playTickEffects() {
            world.strikeLightningEffect(ritualLocation);
            world.spawnParticle(Particle.PORTAL, ritualLocation, 50, 1.0, 0.7, 1.0, 0.15);
            world.spawnParticle(Particle.ENCHANT, ritualLocation, 35, 1.0, 0.7, 1.0, 0.3);
            world.spawnParticle(Particle.ELECTRIC_SPARK, ritualLocation, 20, 0.8, 0.4, 0.8, 0.08);
            world.spawnParticle(Particle.SOUL, ritualLocation, 12, 0.8, 0.3, 0.8, 0.02);
            world.playSound(ritualLocation, Sound.BLOCK_BEACON_AMBIENT, 0.8f, 1.05f);
            world.playSound(ritualLocation, Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 0.35f, 1.25f);
        }

        /**
         * Five visual bolts: one at the centre and four 2 blocks out along X and Z.
         */
        private void playFinishEffects() {
            world.strikeLightningEffect(ritualLocation);
            world.strikeLightningEffect(ritualLocation.clone().add(2.0, 0.0, 0.0));
            world.strikeLightningEffect(ritualLocation.clone().add(-2.0, 0.0, 0.0));
            world.strikeLightningEffect(ritualLocation.clone().add(0.0, 0.0, 2.0));
            world.strikeLightningEffect(ritualLocation.clone().add(0.0, 0.0, -2.0));

            world.spawnParticle(Particle.EXPLOSION_EMITTER, ritualLocation, 2);
            world.spawnParticle(Particle.TRIAL_SPAWNER_DETECTION_OMINOUS, ritualLocation, 140, 1.5, 1.0, 1.5, 0.02);
            world.spawnParticle(Particle.ENCHANT, ritualLocation, 200, 1.6, 1.0, 1.6, 0.6);
            world.spawnParticle(Particle.SOUL_FIRE_FLAME, ritualLocation, 100, 1.0, 0.5, 1.0, 0.03);

            world.playSound(ritualLocation, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.2f, 0.9f);
            world.playSound(ritualLocation, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 0.9f);
            world.playSound(ritualLocation, Sound.ENTITY_WITHER_DEATH, 0.7f, 1.2f);
        }

        /**
         * Plays for players in the ritual's world within musicRadius at this moment; anyone
         * arriving later hears it from the next five-second repeat.
         */
        private void playNearbyMusic() {
            double radiusSquared = musicRadius * musicRadius;
            for (Player online : world.getPlayers()) {
                if (online.getLocation().distanceSquared(ritualLocation) <= radiusSquared) {
                    online.playSound(ritualLocation, Sound.MUSIC_DISC_13, 0.45f, 0.8f);
                    online.playSound(ritualLocation, Sound.ENTITY_WITHER_AMBIENT, 0.35f, 0.9f);
                }
            }
        }

        /**
         * Drops breezes that were killed, removed or unloaded, so they no longer count toward the
         * target.
         */
        private void cleanupDeadBreezes() {
            Iterator<Breeze> iterator = breezes.iterator();
            while (iterator.hasNext()) {
                Breeze breeze = iterator.next();
                if (breeze == null || breeze.isDead() || !breeze.isValid()) {
                    iterator.remove();
                }
            }
        }

        /**
         * Spawns enough breezes to reach breezeTargetCount, never a negative number. Example:
         * target 3 with 1 still alive spawns 2, each at a random X and Z offset within 4 blocks of
         * the ritual centre at the same height.
         */
        private void refillBreezesToTarget() {
            cleanupDeadBreezes();

            int needed = Math.max(0, breezeTargetCount - breezes.size());
            for (int i = 0; i < needed; i++) {
                double xOffset = Math.random() * 8.0 - 4.0;
                double zOffset = Math.random() * 8.0 - 4.0;
                Location spawnLoc = ritualLocation.clone().add(xOffset, 0.0, zOffset);
                Breeze breeze = (Breeze) world.spawnEntity(spawnLoc, EntityType.BREEZE);
                breezes.add(breeze);
            }
        }

        /**
         * Stops the task and nulls it, stops the music, hides the bar, and removes the session
         * from both maps, which is why callers iterate copies of activeRituals. The table is
         * restored only if the block is still reinforced deepslate, so a broken or replaced block
         * is not overwritten. Every tracked breeze that is still alive is removed.
         */
        void cancel(boolean success) {
            if (task != null) {
                task.cancel();
                task = null;
            }

            stopNearbyMusic();
            bossBar.removeAll();
            activeRituals.remove(uuid);
            activeRitualBlocks.remove(blockLocation);

            if (ritualBlock.getType() == Material.REINFORCED_DEEPSLATE) {
                ritualBlock.setType(Material.CRAFTING_TABLE, false);
            }

            for (Breeze breeze : breezes) {
                if (breeze != null && !breeze.isDead()) {
                    breeze.remove();
                }
            }
            breezes.clear();
        }
    }
}
