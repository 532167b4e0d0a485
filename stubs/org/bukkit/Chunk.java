// Stand-in for Paper's org.bukkit.Chunk: a 16 x 16 column of blocks, also the ChunkData its generator fills.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.persistence.PersistentDataContainer;

public class Chunk implements ChunkGenerator.ChunkData {
    /** What a chest block keeps beside its material. */
    public static final class Tile {
        public String name;
        public PersistentDataContainer data = new PersistentDataContainer();
    }

    private final World world;
    private final int x;
    private final int z;
    private final Material[] blocks;
    private final Map<Integer, Tile> tiles = new HashMap<>();
    boolean generated;
    boolean loaded;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
        blocks = new Material[16 * 16 * (world.getMaxHeight() - world.getMinHeight())];
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Generates and loads the chunk if it is not loaded yet. */
    public boolean load(boolean generate) {
        world.loadedChunk(x, z);
        return true;
    }

    public Block getBlock(int x, int y, int z) {
        return world.getBlockAt(this.x * 16 + x, y, this.z * 16 + z);
    }

    private int index(int x, int y, int z) {
        if (x < 0 || x > 15 || z < 0 || z > 15 || y < world.getMinHeight() || y >= world.getMaxHeight()) return -1;
        return ((y - world.getMinHeight()) * 16 + z) * 16 + x;
    }

    @Override
    public void setBlock(int x, int y, int z, Material material) {
        int index = index(x, y, z);
        if (index < 0) return;
        blocks[index] = material;
        if (material != Material.CHEST) tiles.remove(index);
    }

    @Override
    public void setBlock(int x, int y, int z, BlockData data) {
        setBlock(x, y, z, data.getMaterial());
    }

    @Override
    public Material getType(int x, int y, int z) {
        int index = index(x, y, z);
        return index < 0 || blocks[index] == null ? Material.AIR : blocks[index];
    }

    /** The highest non-air block of a chunk-local column, or the world floor when there is none. */
    public int getHighestBlockYAt(int x, int z) {
        for (int y = world.getMaxHeight() - 1; y > world.getMinHeight(); y--) {
            if (!getType(x, y, z).isAir()) return y;
        }
        return world.getMinHeight();
    }

    /** The chest data at a chunk-local position. */
    public Tile tile(int x, int y, int z) {
        return tiles.computeIfAbsent(index(x, y, z), key -> new Tile());
    }
}
