// Stand-in for Paper's org.bukkit.entity.Arrow: a projectile.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends Projectile {
    public Arrow(Location location) {
        super(location);
    }
}
