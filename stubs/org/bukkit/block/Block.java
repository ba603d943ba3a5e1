// Part of the Paper API stand-in.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryType;

public class Block {

    private final Location location;
    private Material type = Material.AIR;
    private BlockState state = new BlockState(this);

    public Block(Location location) {
        this.location = location;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        setType(type, true);
    }

    public void setType(Material type, boolean applyPhysics) {
        this.type = type;
        state = type == Material.CHEST ? new Container(this, InventoryType.CHEST)
                : type == Material.SHULKER_BOX ? new ShulkerBox(this) : new BlockState(this);
    }

    public BlockState getState() {
        // Returns one shared live state; Bukkit gives a fresh snapshot on each call.
        return state;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }
}
