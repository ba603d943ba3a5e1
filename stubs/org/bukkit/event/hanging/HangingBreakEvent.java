// Part of the Paper API stand-in.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.entity.EntityEvent;

public class HangingBreakEvent extends EntityEvent implements Cancellable {

    public HangingBreakEvent(Entity hanging) {
        super(hanging);
    }
}
