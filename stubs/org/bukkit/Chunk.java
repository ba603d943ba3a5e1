// Part of the Paper API stand-in.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.BlockState;

public class Chunk {

    final List<BlockState> tileEntities = new ArrayList<>();

    public BlockState[] getTileEntities() {
        return tileEntities.toArray(new BlockState[0]);
    }
}
