// Part of the Paper API stand-in.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    private final Map<Location, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(new Location(this, x, y, z), Block::new);
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(e -> e.isValid() && cls.isInstance(e)).map(cls::cast).toList();
    }

    public List<Player> getPlayers() {
        return Bukkit.getServer().getOnlinePlayers().stream().filter(p -> p.getWorld() == this).toList();
    }

    /**
     * Lists only chunks holding a block created by getBlockAt, with only inventory holders as tile
     * entities; Bukkit lists every loaded chunk.
     */
    public Chunk[] getLoadedChunks() {
        Map<String, Chunk> chunks = new LinkedHashMap<>();
        for (Block block : blocks.values()) {
            Location l = block.getLocation();
            Chunk chunk = chunks.computeIfAbsent((l.getBlockX() >> 4) + "," + (l.getBlockZ() >> 4), key -> new Chunk());
            if (block.getState() instanceof InventoryHolder) chunk.tileEntities.add(block.getState());
        }
        return chunks.values().toArray(new Chunk[0]);
    }

    private <T extends Entity> T spawn(T entity) {
        entities.add(entity);
        return entity;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(type.create(location.clone()));
    }

    public Item dropItem(Location location, ItemStack item) {
        return spawn(new Item(location.clone(), item));
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // Drops at the exact spot; Bukkit adds a small random offset.
        return dropItem(location, item);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    public void strikeLightningEffect(Location location) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }
}
