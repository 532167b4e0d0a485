// Stand-in for Paper's org.bukkit.entity.Projectile: an entity in flight.
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    public Projectile(Location location) {
        super(location);
    }
}
