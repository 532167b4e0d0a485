/*
 * Generates the arrakis world with small feature spacings, scans its first 16 x 16 chunks once in
 * start, and checks palm trees, darkstone islands, spice sand, the sietch cache chest and the
 * spice-blow mound against that one shared scan. start prepends SMALL_SPACINGS to any extra config
 * pairs, and the other test classes reuse start, scan and at. The last test starts further servers
 * in subfolders, to show that other worlds, other planets and switched-off features produce none
 * of these blocks.
 */
package com.example.duneterrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Arrakis features, sietches and spice-blow mounds over the first 256 x 256 blocks of a world. */
class ArrakisTest {
    /** The code's own floors: one sietch and one mound cell, 16 palm cells and 4 island cells in 256 x 256. */
    static final Object[] SMALL_SPACINGS = {"sietches.spacing", 256, "spice-blow.spacing", 256,
        "planets.arrakis.oasis-trees.spacing", 64, "planets.arrakis.darkstone-islands.spacing", 128};
    /**
     * The only block types scan records; a block of any other type is skipped because found holds
     * no list for it.
     */
    private static final Set<Material> FEATURES = EnumSet.of(Material.OAK_LOG, Material.SAND,
        Material.SUSPICIOUS_SAND, Material.CHEST, Material.MAGMA_BLOCK, Material.BLACKSTONE);
    /**
     * Rock that darkstone-island sand may lie directly on.
     */
    private static final Set<Material> DARK_ROCK = EnumSet.of(Material.BLACKSTONE, Material.BASALT,
        Material.POLISHED_BLACKSTONE);

    /**
     * bukkit.yml text that adds a second world, dunes, built by the arrakis generator. It lets
     * tests compare that world with the world named arrakis.
     */
    static final String DUNES = "worlds:\n  dunes: {generator: 'DuneTerrain:arrakis'}\n";

    @TempDir
    static Path folder;
    static Server server;
    static Map<Material, List<Block>> arrakis;

    @BeforeAll
    static void start() throws Exception {
        // Each test reads this one scan rather than its own, so none of them may change blocks in
        // this world.
        server = start(folder, DUNES);
        arrakis = scan(server.getWorld("arrakis"));
    }

    static Server start(Path folder, String bukkitYml, Object... config) throws Exception {
        // The result is SMALL_SPACINGS followed by config as alternating key and value entries.
        // For example, the pair ("sietches.enabled", false) gives 8 + 2 = 10 entries.
        Object[] all = new Object[SMALL_SPACINGS.length + config.length];
        System.arraycopy(SMALL_SPACINGS, 0, all, 0, SMALL_SPACINGS.length);
        System.arraycopy(config, 0, all, SMALL_SPACINGS.length, config.length);
        // Callers pass subfolders such as folder.resolve("kaitain") that may not exist yet.
        Files.createDirectories(folder);
        return TestServer.start(folder, bukkitYml, all);
    }

    /** Loads the 16 x 16 chunks from chunk 0, 0 and lists their feature blocks from y 0 to 120 by type. */
    static Map<Material, List<Block>> scan(World world) {
        // Every feature type starts with an empty list, so found.get(feature) is never null and a
        // type that was not found compares equal to List.of().
        Map<Material, List<Block>> found = new EnumMap<>(Material.class);
        FEATURES.forEach(type -> found.put(type, new ArrayList<>()));
        for (int cx = 0; cx < 16; cx++) {
            for (int cz = 0; cz < 16; cz++) {
                // Loading with generate set to true makes sure the chunk's terrain exists before
                // any of its blocks are read.
                world.getChunkAt(cx, cz).load(true);
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // Only heights 0 to 119 are scanned. Feature blocks below 0 or at 120 and
                        // above are not listed.
                        for (int y = 0; y < 120; y++) {
                            Block block = world.getChunkAt(cx, cz).getBlock(x, y, z);
                            List<Block> list = found.get(block.getType());
                            if (list != null) list.add(block);
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns the block offset by dx, dy, dz in the same world.
     */
    static Block at(Block block, int dx, int dy, int dz) {
        return block.getWorld().getBlockAt(block.getX() + dx, block.getY() + dy, block.getZ() + dz);
    }

    @Test
    void arrakisGetsPalmsIslandsAndSpiceOnSand() {
        // A log with no log beneath it is the base of a trunk, so each palm counts once however
        // tall it is.
        List<Block> palms = arrakis.get(Material.OAK_LOG).stream()
            .filter(log -> at(log, 0, -1, 0).getType() != Material.OAK_LOG).toList();
        assertTrue(palms.stream().anyMatch(palm -> at(palm, 0, -1, 0).getType() == Material.SAND));
        // Every palm base must fall in a different 64-block oasis cell. For example, a palm at x
        // 70, z 130 maps to "1,2", and a second palm in that cell would make distinct() smaller
        // than size(). Coordinates here are 0 to 255, so the integer division never meets negative
        // values.
        assertEquals(palms.size(), palms.stream().map(palm -> palm.getX() / 64 + "," + palm.getZ() / 64).distinct().count());
        // At least one sand block must rest on dark rock, which shows that an island was built.
        assertTrue(arrakis.get(Material.SAND).stream().anyMatch(sand -> DARK_ROCK.contains(at(sand, 0, -1, 0).getType())));
        assertTrue(arrakis.get(Material.SUSPICIOUS_SAND).size() > 0);
        // Every spice block must rest on sandstone or on more spice sand, never on bare stone or
        // air.
        for (Block spice : arrakis.get(Material.SUSPICIOUS_SAND)) {
            assertTrue(Set.of(Material.SANDSTONE, Material.SUSPICIOUS_SAND).contains(at(spice, 0, -1, 0).getType()));
        }
    }

    @Test
    void sietchHasAnAirHubAndATaggedCacheChest() {
        List<Block> chests = arrakis.get(Material.CHEST);
        // A sietch spacing of 256 leaves one sietch cell in the scanned area, so exactly one chest
        // is expected.
        assertEquals(1, chests.size());
        Chest chest = (Chest) chests.get(0).getState();
        assertEquals("Personal Sietch Cache", chest.getCustomName());
        NamespacedKey key = new NamespacedKey(server.getPluginManager().getPlugin("DuneTerrain"), "sietch-loot-id");
        // The loot id stored on the chest must be non-empty lowercase hex.
        assertTrue(chest.getPersistentDataContainer().get(key, PersistentDataType.STRING).matches("[0-9a-f]+"));
        // The hub lies 14 blocks up and 10 blocks along z from the chest. It must be air and have
        // more than 5 blocks above it, which means it is buried.
        Block hub = at(chests.get(0), 0, 14, 10);
        assertTrue(hub.getType().isAir());
        assertTrue(hub.getWorld().getHighestBlockYAt(hub.getX(), hub.getZ()) > hub.getY() + 5);
    }

    @Test
    void spiceBlowMoundIsAMagmaLayerWithARaisedCentre() {
        List<Block> magma = arrakis.get(Material.MAGMA_BLOCK);
        // 10 magma blocks: the 3 x 3 layer plus one raised centre.
        assertEquals(10, magma.size());
        // The centre is the only magma block that has magma beneath it.
        Block centre = magma.stream().filter(block -> at(block, 0, -1, 0).getType() == Material.MAGMA_BLOCK)
            .findFirst().orElseThrow();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) assertEquals(Material.MAGMA_BLOCK, at(centre, dx, -1, dz).getType());
        }
        // The raised centre must be the top block of its column, so the mound sits on the surface.
        assertEquals(centre.getY(), centre.getWorld().getHighestBlockYAt(centre.getX(), centre.getZ()));
        assertTrue(Set.of(Material.SANDSTONE, Material.SUSPICIOUS_SAND).contains(at(centre, 0, -2, 0).getType()));
    }

    @Test
    void otherWorldsPlanetsAndSwitchedOffFeaturesGetNone() throws Exception {
        // This server's bukkit.yml gives the name arrakis to a world built by the kaitain
        // generator, with a sand surface. An empty result therefore shows that the features follow
        // the planet, not the world name or the sand.
        Server kaitain = start(folder.resolve("kaitain"), "worlds:\n  arrakis: {generator: 'DuneTerrain:kaitain'}\n",
            "planets.kaitain.surface", "SAND");
        for (World world : List.of(server.getWorld("dunes"), kaitain.getWorld("arrakis"))) {
            Map<Material, List<Block>> found = scan(world);
            for (Material type : List.of(Material.OAK_LOG, Material.BLACKSTONE, Material.SUSPICIOUS_SAND,
                    Material.CHEST, Material.MAGMA_BLOCK)) {
                assertEquals(List.of(), found.get(type), world.getName() + " " + type);
            }
            // 256 x 256 is 65536 columns, so a count above 60000 shows that nearly every column
            // has sand within the scanned heights.
            assertTrue(found.get(Material.SAND).size() > 60000);
        }
        // A null bukkit.yml leaves only the default arrakis world.
        Server off = start(folder.resolve("off"), null, "sietches.enabled", false, "spice-blow.enabled", false);
        Map<Material, List<Block>> quiet = scan(off.getWorld("arrakis"));
        assertEquals(List.of(), quiet.get(Material.CHEST));
        assertEquals(List.of(), quiet.get(Material.MAGMA_BLOCK));
        // With a sandstone surface, no mound is built.
        Server sandstone = start(folder.resolve("sandstone"), null, "planets.arrakis.surface", "SANDSTONE");
        assertEquals(List.of(), scan(sandstone.getWorld("arrakis")).get(Material.MAGMA_BLOCK));
    }
}
