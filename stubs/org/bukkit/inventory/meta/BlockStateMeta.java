// Part of the Paper API stand-in.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;

/** A shulker box item's meta: its block state holds the box's inventory. */
public class BlockStateMeta extends ItemMeta {

    private BlockState blockState;

    public BlockStateMeta(BlockState blockState) {
        this.blockState = blockState;
    }

    /**
     * Gives the held state itself, while Bukkit returns a copy.
     */
    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    @Override
    public BlockStateMeta clone() {
        BlockStateMeta copy = (BlockStateMeta) super.clone();
        copy.blockState = blockState instanceof ShulkerBox box ? box.copy() : blockState;
        return copy;
    }
}
