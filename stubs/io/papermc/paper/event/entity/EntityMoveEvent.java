// Stand-in for Paper's io.papermc.paper.event.entity.EntityMoveEvent: a mob moved from one location to another.
package io.papermc.paper.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Unlike Paper's event, this class extends no event type and cannot be cancelled.
 */
public class EntityMoveEvent {
    private final Entity entity;
    private final Location from;
    private final Location to;

    public EntityMoveEvent(Entity entity, Location from, Location to) {
        this.entity = entity;
        this.from = from;
        this.to = to;
    }

    public Entity getEntity() {
        return entity;
    }

    public Location getTo() {
        return to;
    }

    public boolean hasChangedBlock() {
        return from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY()
            || from.getBlockZ() != to.getBlockZ();
    }
}
