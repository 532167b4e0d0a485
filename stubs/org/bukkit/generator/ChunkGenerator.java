// Stand-in for Paper's org.bukkit.generator.ChunkGenerator: fills a chunk's blocks and names its populators and biomes.
package org.bukkit.generator;

import java.util.List;
import java.util.Random;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public abstract class ChunkGenerator {
    /** A chunk's blocks in chunk-local coordinates, written by generateNoise. */
    public interface ChunkData {
        void setBlock(int x, int y, int z, Material material);

        void setBlock(int x, int y, int z, BlockData blockData);

        Material getType(int x, int y, int z);
    }

    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
    }

    public List<BlockPopulator> getDefaultPopulators(World world) {
        return List.of();
    }

    public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) {
        return null;
    }
}
