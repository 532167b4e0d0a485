// Stand-in for Paper's org.bukkit.entity.Entity: something standing at a location in a world.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A concrete class in this stub, unlike Paper's Entity interface.
 */
public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    public World getWorld() {
        return location.getWorld();
    }
}
