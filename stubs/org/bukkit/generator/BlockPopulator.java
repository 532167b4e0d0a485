// Stand-in for Paper's org.bukkit.generator.BlockPopulator: adds to a generated chunk through a LimitedRegion.
package org.bukkit.generator;

import java.util.Random;

public abstract class BlockPopulator {
    public void populate(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, LimitedRegion limitedRegion) {
    }
}
