// Part of the Paper API stand-in.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class CrafterCraftEvent extends Event implements Cancellable {

    private final Block block;
    private final ItemStack result;

    public CrafterCraftEvent(Block block, ItemStack result) {
        this.block = block;
        this.result = result;
    }

    public Block getBlock() {
        return block;
    }

    public ItemStack getResult() {
        return result;
    }
}
