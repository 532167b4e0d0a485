/*
 * Starts one server with five bukkit.yml worlds, one per planet, setting kaitain's biome to an
 * unknown name and arrakis's to PLAINS, then checks their columns and biomes. checkColumns walks a
 * 64 x 64 block area column by column. It checks the surface height, bedrock floor, filler layer,
 * core rock and its allowed ores, and water height, and returns the ores and above-surface blocks
 * it saw so each planet's own ores and plants can be checked.
 */
package com.example.duneterrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Planet terrain: each planet's columns, water, plants, ores and biome in a bukkit.yml world. */
class TerrainTest {
    private static final Set<Material> FLOWERS = EnumSet.of(Material.POPPY, Material.DANDELION, Material.CORNFLOWER,
        Material.AZURE_BLUET, Material.ALLIUM, Material.OXEYE_DAISY);
    private static final Set<Material> ORES = EnumSet.of(Material.COAL_ORE, Material.IRON_ORE, Material.GOLD_ORE,
        Material.DIAMOND_ORE, Material.ANCIENT_DEBRIS);

    @TempDir
    static Path folder;
    static Server server;

    @BeforeAll
    static void start() throws Exception {
        // eachPlanetHasOneBiome still expects desert for both kaitain and the arrakis-built dunes
        // world, so neither biome setting changes the biome the world reports.
        server = TestServer.start(folder, """
            worlds:
              dunes: {generator: 'DuneTerrain:arrakis'}
              giedi_prime: {generator: 'DuneTerrain:giedi_prime'}
              kaitain: {generator: 'DuneTerrain:kaitain'}
              caladan: {generator: 'DuneTerrain:caladan'}
              sigma_draconis_iv: {generator: 'DuneTerrain:sigma_draconis_iv'}
            """, "planets.kaitain.biome", "NOPE", "planets.arrakis.biome", "PLAINS");
    }

    /** What one planet's columns hold over chunks -10 to -7 and -1 to 2, where caladan has swamp pools. */
    private static Set<Material> checkColumns(String name, Material surface, Material filler, Material core,
                                              int base, double variation) {
        World world = server.getWorld(name);
        Set<Material> above = EnumSet.noneOf(Material.class);
        // The allowed height spread is round(1.35 x variation). For example, 11.0 gives
        // round(14.85) = 15, so the dunes surface must lie between 55 and 85; 8.0 gives 11.
        int spread = (int) Math.round(1.35 * variation);
        // x from -160 to -97 covers chunks -10 to -7, and z from -16 to 47 covers chunks -1 to 2.
        for (int x = -160; x < -96; x++) {
            for (int z = -16; z < 48; z++) {
                int h = world.getMaxHeight() - 1;
                while (world.getBlockAt(x, h, z).getType() != surface) h--;
                assertTrue(Math.abs(h - base) <= spread, name + " height " + h);
                assertEquals(Material.BEDROCK, world.getBlockAt(x, world.getMinHeight(), z).getType());
                // The three blocks under the surface must be filler.
                for (int y = h - 3; y < h; y++) assertEquals(filler, world.getBlockAt(x, y, z).getType());
                // From just above bedrock up to the filler, any block other than core rock must be
                // an ore between y -59 and 48. Ancient debris may appear only on giedi_prime, at y
                // 16 or lower.
                for (int y = world.getMinHeight() + 1; y < h - 3; y++) {
                    Material rock = world.getBlockAt(x, y, z).getType();
                    if (rock == core) continue;
                    assertTrue(ORES.contains(rock), name + " " + rock + " at " + y);
                    assertTrue(y >= -59 && y <= 48, name + " ore at " + y);
                    assertTrue(rock != Material.ANCIENT_DEBRIS || name.equals("giedi_prime") && y <= 16);
                    above.add(rock);
                }
                // Above the surface, blocks up to the first air are collected as plants or water.
                // Water may never stand above y 63.
                for (int y = h + 1; y < world.getMaxHeight(); y++) {
                    Material block = world.getBlockAt(x, y, z).getType();
                    if (block == Material.WATER) assertTrue(y <= 63, name + " water at " + y);
                    if (block.isAir()) break;
                    above.add(block);
                }
            }
        }
        return above;
    }

    @Test
    void eachPlanetBuildsItsOwnColumnsOresAndPlants() {
        // Arrakis columns hold no ores and nothing on the surface inside this area.
        assertEquals(Set.of(), checkColumns("dunes", Material.SAND, Material.SANDSTONE, Material.STONE, 70, 11.0));
        Set<Material> giedi = checkColumns("giedi_prime", Material.BLACKSTONE, Material.COBBLED_DEEPSLATE,
            Material.DEEPSLATE, 68, 8.0);
        assertTrue(giedi.contains(Material.ANCIENT_DEBRIS) && giedi.contains(Material.COAL_ORE), giedi.toString());
        Set<Material> kaitain = checkColumns("kaitain", Material.GRASS_BLOCK, Material.DIRT, Material.STONE, 68, 8.0);
        assertTrue(kaitain.stream().anyMatch(FLOWERS::contains), kaitain.toString());
        // kaitain has flowers but no jungle trees or water, unlike caladan.
        assertFalse(kaitain.contains(Material.JUNGLE_LOG) || kaitain.contains(Material.WATER));
        Set<Material> caladan = checkColumns("caladan", Material.GRASS_BLOCK, Material.DIRT, Material.STONE, 64, 8.0);
        assertTrue(caladan.containsAll(Set.of(Material.WATER, Material.JUNGLE_LOG, Material.JUNGLE_LEAVES)),
            caladan.toString());
        Set<Material> sigma = checkColumns("sigma_draconis_iv", Material.SNOW_BLOCK, Material.STONE,
            Material.DEEPSLATE, 72, 8.0);
        // Sigma Draconis IV has coal ore but no flowers.
        assertTrue(sigma.stream().noneMatch(FLOWERS::contains) && sigma.contains(Material.COAL_ORE), sigma.toString());
    }

    @Test
    void eachPlanetHasOneBiome() {
        assertEquals(Biome.DESERT, server.getWorld("dunes").getBiome(5, 70, -900));
        assertEquals(Biome.BADLANDS, server.getWorld("giedi_prime").getBiome(5, 70, -900));
        assertEquals(Biome.DESERT, server.getWorld("kaitain").getBiome(5, 70, -900));
        assertEquals(Biome.SWAMP, server.getWorld("caladan").getBiome(5, 70, -900));
    }
}
