// Part of the Paper API stand-in.
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Location getLocation() {
        return block.getLocation();
    }
}
