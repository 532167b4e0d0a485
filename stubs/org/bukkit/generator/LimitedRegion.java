// Stand-in for Paper's org.bukkit.generator.LimitedRegion: a populated chunk and the 16 blocks around it, in world coordinates.
package org.bukkit.generator;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;

public class LimitedRegion {
    private final World world;
    private final int chunkX;
    private final int chunkZ;

    public LimitedRegion(World world, int chunkX, int chunkZ) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public boolean isInRegion(int x, int y, int z) {
        return x >= chunkX * 16 - 16 && x < chunkX * 16 + 32 && z >= chunkZ * 16 - 16 && z < chunkZ * 16 + 32
            && y >= world.getMinHeight() && y < world.getMaxHeight();
    }

    /** The chunk holding a position of the region; Paper refuses a position outside it. */
    private Chunk chunk(int x, int y, int z) {
        if (!isInRegion(x, y, z)) throw new IllegalArgumentException("Coordinates " + x + ", " + y + ", " + z + " are not in the region");
        return world.generatedChunk(x >> 4, z >> 4);
    }

    public Material getType(int x, int y, int z) {
        return chunk(x, y, z).getType(x & 15, y, z & 15);
    }

    public void setType(int x, int y, int z, Material material) {
        chunk(x, y, z).setBlock(x & 15, y, z & 15, material);
    }

    public BlockState getBlockState(int x, int y, int z) {
        Block block = new Block(world, x, y, z);
        // Only chests get their own state here; Paper returns the matching subclass for any block
        // with a tile entity.
        return getType(x, y, z) == Material.CHEST ? new Chest(block) : new BlockState(block);
    }

    public int getHighestBlockYAt(int x, int z) {
        return chunk(x, world.getMinHeight(), z).getHighestBlockYAt(x & 15, z & 15);
    }
}
