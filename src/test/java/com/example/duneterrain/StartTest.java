/*
 * Each test starts a fresh server with TestServer.start and checks what enabling the plugin and
 * the server-load step leave behind: the written config, whether the plugin stays enabled, the
 * generators given to bukkit.yml worlds, the planet world's time, daylight rule and spawn, and log
 * messages. folder is an instance field, so every test gets its own directory. Tests that start
 * twice reuse it, so the second start sees the first one's files.
 */
package com.example.duneterrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enable, bukkit.yml worlds and server load, through the stand-in server's start. */
class StartTest {
    @TempDir
    Path folder;

    /**
     * The type of the column's highest block.
     */
    private Material surface(World world, int x, int z) {
        return world.getBlockAt(x, world.getHighestBlockYAt(x, z), z).getType();
    }

    @Test
    void enableWritesTheDefaultConfigAndKeepsThePlugInEnabled() throws Exception {
        Server server = TestServer.start(folder, null);
        Path config = folder.resolve("plugins/DuneTerrain/config.yml");
        // With no extra config, the written file must match the bundled resource exactly.
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(config));
        assertTrue(server.getPluginManager().getPlugin("DuneTerrain").isEnabled());
    }

    @Test
    void enableDisablesThePlugInForAnUnknownOrDisabledPlanet() throws Exception {
        // An unknown planet name is logged as severe and the plugin turns itself off.
        Server server = TestServer.start(folder, null, "server.planet", "dune");
        assertTrue(TestServer.logged(Level.SEVERE, "Invalid server.planet 'dune'"));
        assertFalse(server.getPluginManager().getPlugin("DuneTerrain").isEnabled());

        // A known but disabled planet also turns the plugin off, and its world is never created.
        server = TestServer.start(folder, null, "server.planet", "kaitain", "planets.kaitain.enabled", false);
        assertTrue(TestServer.logged(Level.SEVERE, "Planet 'kaitain' is disabled"));
        assertFalse(server.getPluginManager().getPlugin("DuneTerrain").isEnabled());
        assertNull(server.getWorld("kaitain"));
    }

    @Test
    void enableRewritesOnlyTheOldDarkstoneRadii() throws Exception {
        String path = "planets.arrakis.darkstone-islands.";
        File config = folder.resolve("plugins/DuneTerrain/config.yml").toFile();
        // Old radii of 10 and 18 are rewritten to 45 and 55. With 10 and 20 both values are kept,
        // so a min-radius of 10 alone does not trigger the rewrite.
        TestServer.start(folder, null, path + "min-radius", 10, path + "max-radius", 18);
        assertEquals(45, FileConfiguration.load(config).getInt(path + "min-radius"));
        assertEquals(55, FileConfiguration.load(config).getInt(path + "max-radius"));

        TestServer.start(folder, null, path + "min-radius", 10, path + "max-radius", 20);
        assertEquals(10, FileConfiguration.load(config).getInt(path + "min-radius"));
        assertEquals(20, FileConfiguration.load(config).getInt(path + "max-radius"));
    }

    @Test
    void bukkitYmlWorldsGetThePlanetTheyName() throws Exception {
        // Worlds name planets through a generator id or a biome provider id. An empty name falls
        // back to a sand-surfaced planet; an unknown or disabled planet is logged and the world
        // gets no generator.
        Server server = TestServer.start(folder, """
            worlds:
              moon:
                generator: DuneTerrain:caladan
              blank:
                generator: 'DuneTerrain:'
              unknown:
                generator: DuneTerrain:dune
              closed:
                generator: DuneTerrain:kaitain
              dark:
                biome-provider: DuneTerrain:giedi_prime
            """, "planets.kaitain.enabled", false);
        World moon = server.getWorld("moon");
        assertEquals(Biome.SWAMP, moon.getBiome(0, 70, 0));
        // The block under caladan's top block is dirt.
        assertEquals(Material.DIRT, moon.getBlockAt(40, moon.getHighestBlockYAt(40, 40) - 1, 40).getType());
        assertEquals(Material.SAND, surface(server.getWorld("blank"), 40, 40));
        assertTrue(TestServer.logged(Level.SEVERE, "Invalid generator planet 'dune' for world 'unknown'"));
        assertNull(server.getWorld("unknown").getGenerator());
        assertTrue(TestServer.logged(Level.SEVERE, "Generator planet 'kaitain' is disabled"));
        assertNull(server.getWorld("closed").getGenerator());
        assertEquals(Biome.BADLANDS, server.getWorld("dark").getBiome(0, 70, 0));
    }

    @Test
    void serverLoadCreatesThePlanetWorldWithItsTimeAndASafeSpawn() throws Exception {
        Server server = TestServer.start(folder, null);
        assertTrue(TestServer.logged(Level.INFO, "Created world 'arrakis'"));
        World arrakis = server.getWorld("arrakis");
        // Arrakis has its daylight cycle off and its time set to 6000; giedi_prime below keeps the
        // cycle on, with time 18000.
        assertEquals(false, arrakis.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
        assertEquals(6000L, arrakis.getTime());
        assertSafeSpawn(arrakis);

        server = TestServer.start(folder, null, "server.planet", "giedi_prime");
        World giedi = server.getWorld("giedi_prime");
        assertEquals(true, giedi.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
        assertEquals(18000L, giedi.getTime());
        assertSafeSpawn(giedi);
    }

    /**
     * A spawn is safe when the block below is solid and not magma and neither the feet nor the
     * head block is liquid.
     */
    private static void assertSafeSpawn(World world) {
        Location spawn = world.getSpawnLocation();
        Material ground = world.getBlockAt(spawn.getBlockX(), spawn.getBlockY() - 1, spawn.getBlockZ()).getType();
        assertTrue(ground.isSolid(), ground.name());
        assertNotEquals(Material.MAGMA_BLOCK, ground);
        assertFalse(world.getBlockAt(spawn.getBlockX(), spawn.getBlockY(), spawn.getBlockZ()).isLiquid());
        assertFalse(world.getBlockAt(spawn.getBlockX(), spawn.getBlockY() + 1, spawn.getBlockZ()).isLiquid());
    }

    @Test
    void serverLoadWarnsOfAnExistingFolderAndRefusesAForeignWorld() throws Exception {
        // A folder named arrakis that already exists is loaded with a warning instead of being
        // created.
        Files.createDirectories(folder.resolve("arrakis"));
        TestServer.start(folder, null);
        assertTrue(TestServer.logged(Level.WARNING, "Loaded existing world 'arrakis'"));

        // A bukkit.yml entry for arrakis without this plugin's generator is reported as severe.
        TestServer.start(folder, "worlds:\n  arrakis: {}\n");
        assertTrue(TestServer.logged(Level.SEVERE, "World 'arrakis' was loaded without DuneTerrain's generator"));
    }
}
