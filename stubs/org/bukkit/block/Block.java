// Stand-in for Paper's org.bukkit.block.Block: one position in a world, read and written through the world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    /**
     * applyPhysics is ignored, unlike Bukkit, where true triggers physics updates on neighbouring
     * blocks.
     */
    public void setType(Material material, boolean applyPhysics) {
        world.setType(x, y, z, material);
    }

    public boolean isLiquid() {
        return getType() == Material.WATER;
    }

    public BlockState getState() {
        return getType() == Material.CHEST ? new Chest(this) : new BlockState(this);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
