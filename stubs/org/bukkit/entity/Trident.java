// Stand-in for Paper's org.bukkit.entity.Trident: a projectile.
package org.bukkit.entity;

import org.bukkit.Location;

public class Trident extends Projectile {
    public Trident(Location location) {
        super(location);
    }
}
