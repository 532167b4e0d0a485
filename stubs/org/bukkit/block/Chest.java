// Stand-in for Paper's org.bukkit.block.Chest: a chest's name and persistent data, copied out of the world and written back by update.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.persistence.PersistentDataContainer;

public class Chest extends BlockState {
    private String customName;
    private final PersistentDataContainer data;

    public Chest(Block block) {
        super(block);
        Chunk.Tile tile = tile();
        customName = tile.name;
        data = tile.data.copy();
    }

    private Chunk.Tile tile() {
        Block block = getBlock();
        return block.getWorld().getChunkAt(block.getX() >> 4, block.getZ() >> 4)
            .tile(block.getX() & 15, block.getY(), block.getZ() & 15);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    /** Writes the name and persistent data back into the chest block. */
    public boolean update(boolean force, boolean applyPhysics) {
        Chunk.Tile tile = tile();
        tile.name = customName;
        tile.data = data.copy();
        return true;
    }
}
