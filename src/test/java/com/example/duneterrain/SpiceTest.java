/*
 * Starts the arrakis server with the dunes world, finds the generated mound's raised centre, runs
 * pending tasks so the load-time bloom announcement is logged, and builds the bloom id from the
 * world UID and the centre's coordinates. Tests run in @Order because they share this state. The
 * first two read announcements while the mound is intact, the third sets it off, and later ones
 * build fresh mounds with mound and trigger them with player moves, entity moves and projectile
 * hits. The last test starts a separate server whose DuneEss config sets the spice price.
 */
package com.example.duneterrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dunecore.DuneCore;
import io.papermc.paper.event.entity.EntityMoveEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Spice blooms and spice blows, at the generated mound of the first 256 x 256 blocks and at built ones. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SpiceTest {
    @TempDir
    static Path folder;
    static Server server;
    static World world;
    static Block centre;
    static String bloomId;
    static List<String> bloomsAtLoad;

    @BeforeAll
    static void start() throws Exception {
        server = ArrakisTest.start(folder, ArrakisTest.DUNES);
        world = server.getWorld("arrakis");
        // Same centre rule as ArrakisTest: the one magma block resting on magma.
        centre = ArrakisTest.scan(world).get(Material.MAGMA_BLOCK).stream()
            .filter(block -> ArrakisTest.at(block, 0, -1, 0).getType() == Material.MAGMA_BLOCK).findFirst().orElseThrow();
        // Pending scheduled tasks are run first, so that any announcement queued during start has
        // reached the log.
        server.getScheduler().runTasks();
        // For example, a centre at 40, 71, 90 gives "bloom:<world uid>:40:71:90".
        bloomId = "bloom:" + world.getUID() + ":" + centre.getX() + ":" + centre.getY() + ":" + centre.getZ();
        bloomsAtLoad = TestServer.LOG.stream().filter(line -> line.contains("DuneCore")).toList();
    }

    /** Builds a mound on the column's top block and returns its raised centre. */
    static Block mound(World world, int x, int z) {
        // The top block of the column and its eight neighbours at that height become the magma
        // layer, and the centre goes one block above.
        int y = world.getHighestBlockYAt(x, z);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) world.getBlockAt(x + dx, y, z + dz).setType(Material.MAGMA_BLOCK, false);
        }
        world.getBlockAt(x, y + 1, z).setType(Material.MAGMA_BLOCK, false);
        return world.getBlockAt(x, y + 1, z);
    }

    /**
     * A point standing on top of the block, offset from its middle. For example, on(centre, 1, 1)
     * is one block diagonally across, at the centre's y + 1.
     */
    static Location on(Block block, double dx, double dz) {
        return new Location(block.getWorld(), block.getX() + 0.5 + dx, block.getY() + 1, block.getZ() + 0.5 + dz);
    }

    static List<String> reloadBlooms() {
        // The log is cleared first, so only the lines caused by this reload are returned.
        TestServer.LOG.clear();
        server.getPluginManager().callEvent(new ServerLoadEvent());
        server.getScheduler().runTasks();
        return TestServer.LOG.stream().filter(line -> line.contains("DuneCore")).toList();
    }

    @Test
    @Order(1)
    void aLoadedMoundIsAnnouncedAsABloomAndAgainOnServerLoad() {
        assertEquals(1, bloomsAtLoad.size());
        // Exactly one announcement, mentioning spicebloom and ending with the bloom id in
        // brackets.
        assertTrue(bloomsAtLoad.get(0).contains("spicebloom") && bloomsAtLoad.get(0).endsWith("(" + bloomId + ")"));
        // A server load announces the same bloom again, word for word.
        assertEquals(bloomsAtLoad, reloadBlooms());
    }

    @Test
    @Order(2)
    void bloomsNeedAnEnabledDuneCoreAndOutliveItsFailure() {
        PluginManager plugins = server.getPluginManager();
        // With DuneCore disabled, a server load announces nothing.
        plugins.disablePlugin(plugins.getPlugin("DuneCore"));
        assertEquals(List.of(), reloadBlooms());
        // A DuneCore whose announce call throws. The reload must still complete and log a warning
        // instead of failing.
        server.loadPlugin(new DuneCore() {
            @Override
            public void announceArrakisEvent(String type, Location location, String id) {
                throw new IllegalStateException("down");
            }
        }, "DuneCore");
        reloadBlooms();
        assertTrue(TestServer.logged(Level.WARNING, "Spice bloom announcement failed"));
        // A working DuneCore is restored for the later ordered tests.
        server.loadPlugin(new DuneCore(), "DuneCore");
    }

    /**
     * Counts columns within 24 blocks of the centre, 49 x 49 = 2401 of them, whose top block is
     * suspicious sand.
     */
    private static long spiceTops() {
        long count = 0;
        for (int x = centre.getX() - 24; x <= centre.getX() + 24; x++) {
            for (int z = centre.getZ() - 24; z <= centre.getZ() + 24; z++) {
                if (world.getBlockAt(x, world.getHighestBlockYAt(x, z), z).getType() == Material.SUSPICIOUS_SAND) count++;
            }
        }
        return count;
    }

    @Test
    @Order(3)
    void aPlayerSteppingOnTheMoundSetsOffASpiceBlow() {
        // One player is 3 blocks from the centre, another is 30 blocks away in the same world, and
        // a third is in the dunes world.
        Player paul = server.addPlayer("paul", on(centre, 3, 3));
        Player leto = server.addPlayer("leto", on(centre, 30, 0));
        Player away = server.addPlayer("away", new Location(server.getWorld("dunes"), 0, 80, 0));
        long before = spiceTops();
        TestServer.LOG.clear();
        // The move lands on the mound from one block farther out, which sets off the blow.
        server.getPluginManager().callEvent(new PlayerMoveEvent(paul, on(centre, 2, 2), on(centre, 1, 1)));
        // The centre becomes glowstone and the magma layer beneath is cleared to air, so the mound
        // is used up.
        assertEquals(Material.GLOWSTONE, centre.getType());
        assertTrue(ArrakisTest.at(centre, 1, -1, 1).getType().isAir());
        // Exactly 1000 new spice tops appear within the counted area.
        assertEquals(1000, spiceTops() - before);
        assertTrue(TestServer.logged(Level.INFO, "Spice blow at " + centre.getX() + ", " + centre.getZ() + " deployed 1000"));
        assertTrue(TestServer.logged(Level.INFO, "(" + bloomId + ")"));
        // Both players in the arrakis world get one message, even the one 30 blocks away; the
        // player in another world gets none.
        assertTrue(paul.getMessages().get(0).endsWith("1000 deposits surfaced.") && leto.getMessages().size() == 1);
        assertEquals(List.of(), away.getMessages());

        TestServer.LOG.clear();
        // Repeating the move finds no mound, so no second blow happens, and a reload no longer
        // announces the bloom.
        server.getPluginManager().callEvent(new PlayerMoveEvent(paul, on(centre, 2, 2), on(centre, 1, 1)));
        assertFalse(TestServer.logged(Level.INFO, "Spice blow"));
        assertEquals(List.of(), reloadBlooms());
    }

    @Test
    @Order(4)
    void mobsArrowsAndTridentsSetOffBlowsButNotOtherTouches() {
        PluginManager plugins = server.getPluginManager();
        Player stilgar = server.addPlayer("stilgar", on(centre, 3, 3));
        Block still = mound(world, 100, 40);
        // A move that stays on the centre block, a hit by a plain projectile, and a move onto a
        // mound in the dunes world must all leave both mounds untouched.
        plugins.callEvent(new PlayerMoveEvent(stilgar, on(still, 0.2, 0.2), on(still, 0, 0)));
        plugins.callEvent(new ProjectileHitEvent(new Projectile(on(still, 0, 0)), null, still));
        Block elsewhere = mound(server.getWorld("dunes"), 100, 40);
        plugins.callEvent(new PlayerMoveEvent(stilgar, on(elsewhere, 3, 0), on(elsewhere, 0, 0)));
        assertEquals(Material.MAGMA_BLOCK, still.getType());
        assertEquals(Material.MAGMA_BLOCK, elsewhere.getType());

        Block walked = mound(world, 160, 40);
        // A mob's move onto the mound sets it off, just as a player's would.
        plugins.callEvent(new EntityMoveEvent(new Entity(on(walked, 3, 0)), on(walked, 3, 0), on(walked, 1, 0)));
        // An arrow striking the mound block sets off the mound that survived the earlier touches.
        plugins.callEvent(new ProjectileHitEvent(new Arrow(on(still, 5, 5)), null, still));
        Block stood = mound(world, 220, 40);
        // A trident hitting an entity that stands on the mound, with no hit block, still sets it
        // off.
        plugins.callEvent(new ProjectileHitEvent(new Trident(on(stood, 5, 5)), new Entity(on(stood, 0, 0)), null));
        for (Block block : List.of(walked, still, stood)) assertEquals(Material.GLOWSTONE, block.getType());
    }

    @Test
    @Order(5)
    void duneEssSetsTheSpicePrice() throws Exception {
        // The DuneEss config is written before that server starts, so it is present when the spice
        // price is read.
        Path ess = folder.resolve("ess/plugins/DuneEss");
        Files.createDirectories(ess);
        Files.writeString(ess.resolve("config.yml"), "currency:\n  spice-price: 20\n");
        Server priced = TestServer.start(folder.resolve("ess"), null);
        Block blow = mound(priced.getWorld("arrakis"), 100, 40);
        priced.getPluginManager().callEvent(new ProjectileHitEvent(new Arrow(on(blow, 0, 0)), null, blow));
        // With spice-price 20, a blow deploys 750 deposits instead of the 1000 seen with no
        // DuneEss config.
        assertTrue(TestServer.logged(Level.INFO, "deployed 750 spice deposits"));
    }
}
