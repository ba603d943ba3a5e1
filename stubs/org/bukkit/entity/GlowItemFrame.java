// Part of the Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.Location;

public class GlowItemFrame extends ItemFrame {

    public GlowItemFrame(Location location) {
        super(location);
    }
}
