/*
 * Generates planet worlds from config, adds sietches and spice-blow mounds to the world named
 * arrakis, and hands out per-player sietch caches. onEnable validates server.planet and registers
 * this class as the only listener, and the server asks getDefaultWorldGenerator and
 * getDefaultBiomeProvider for worlds that name the plugin as their generator. onServerLoad then
 * creates or checks the planet world and sets its time and spawn. During generation,
 * PlanetChunkGenerator builds terrain column by column and the two populators add structures;
 * every placement is hashed from coordinates with mix64, so each chunk works out its share on its
 * own. At runtime, moving entities and projectiles detonate magma mounds, while chest clicks build
 * cache inventories tracked in openSietchLoot until they are closed.
 */
package com.example.duneterrain;

import io.papermc.paper.event.entity.EntityMoveEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin entry point and the only listener; every event handler below is
 * registered once in onEnable through registerEvents(this, this).
 */
public final class DuneTerrain extends JavaPlugin implements Listener {
    /**
     * Accepted planet ids. Every lookup lowercases the candidate with Locale.ROOT first, so these
     * must stay lowercase; the same string is also the name of the world onServerLoad creates and
     * the key of the planets.<id> config section.
     */
    private static final String[] PLANETS = {"arrakis", "giedi_prime", "kaitain", "caladan", "sigma_draconis_iv"};
    /**
     * Key under which generated sietch chests carry their cache id. It is created in onEnable and
     * read both by SietchPopulator when it writes a chest and by onSietchChestOpen when a chest is
     * clicked.
     */
    private NamespacedKey sietchLootIdKey;
    /**
     * Holds at most one open cache per player, keyed by UUID. An entry is added when a cache
     * opens, replaced if the player opens another, and removed only by onSietchLootClose; the
     * click and drag handlers use it to recognise the cache view.
     */
    private final Map<UUID, PersonalLoot> openSietchLoot = new HashMap<>();

    /**
     * Pairs the generated inventory with the chest's id. Handlers match views by reference
     * (comparing the top inventory with ==), not by contents, and the id later names the player's
     * claim flag.
     */
    private record PersonalLoot(Inventory inventory, String id) {}

    /**
     * Forwards a spice bloom to the DuneCore plugin by looking up its announceArrakisEvent(String,
     * Location, String) method reflectively, so this plugin compiles and runs without it; nothing
     * happens when DuneCore is missing or disabled. Any reflective failure, including an exception
     * thrown inside the target method, is logged as a warning and not rethrown.
     */
    public void announceSpiceBloom(Location location) {
        Plugin core = Bukkit.getPluginManager().getPlugin("DuneCore");
        if (core == null || !core.isEnabled()) return;
        try {
            // The id is built only from the world UID and block coordinates, so repeated
            // announcements for the same block always carry the same id, for example
            // bloom:<uid>:120:71:-36.
            String id = "bloom:" + location.getWorld().getUID() + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ();
            core.getClass().getMethod("announceArrakisEvent", String.class, Location.class, String.class)
                .invoke(core, "spicebloom", location, id);
        } catch (ReflectiveOperationException ex) {
            getLogger().warning("Spice bloom announcement failed: " + ex.getMessage());
        }
    }

    /**
     * Runs on every chunk load but only acts in the world named arrakis (any case). The scan is
     * handed to the scheduler rather than run inside the event, so the chunk may have unloaded by
     * the time it runs, which inspectBlooms checks.
     */
    @EventHandler
    public void onBloomChunkLoad(ChunkLoadEvent event) {
        if (!event.getWorld().getName().equalsIgnoreCase("arrakis")) return;
        Chunk chunk = event.getChunk();
        Bukkit.getScheduler().runTask(this, () -> inspectBlooms(chunk));
    }

    /**
     * Looks at the top block of each of the 256 columns and announces a bloom wherever that block
     * and the one under it are both magma. A SpiceBlowPopulator mound has exactly this shape at
     * its centre column; a detonated mound, whose centre is glowstone, no longer matches. An
     * intact mound is announced again on every later load of its chunk.
     */
    private void inspectBlooms(Chunk chunk) {
        World world = chunk.getWorld();
        if (!chunk.isLoaded()) return;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Converts chunk-local to world coordinates: chunk X -2 with local x 3 gives -32 +
                // 3 = -29.
                int wx = chunk.getX() * 16 + x;
                int wz = chunk.getZ() * 16 + z;
                int y = world.getHighestBlockYAt(wx, wz);
                // A column whose highest block sits at the world floor has nothing to inspect, and
                // y - 1 would fall below the world.
                if (y <= world.getMinHeight()) continue;
                if (chunk.getBlock(x, y, z).getType() != Material.MAGMA_BLOCK) continue;
                if (chunk.getBlock(x, y - 1, z).getType() != Material.MAGMA_BLOCK) continue;
                announceSpiceBloom(new Location(world, wx, y, wz));
            }
        }
    }

    @EventHandler
    public void onSpiceBlowProjectile(ProjectileHitEvent event) {
        // Arrows and tridents can set off a spice blow from range: the block hit is preferred, and
        // an entity hit is used only when no block was hit. Other projectiles are ignored.
        if (!(event.getEntity() instanceof Arrow) && !(event.getEntity() instanceof Trident)) return;
        if (event.getHitBlock() != null) {
            triggerSpiceBlowAt(event.getHitBlock().getLocation());
        } else if (event.getHitEntity() != null) {
            triggerSpiceBlowAt(event.getHitEntity().getLocation());
        }
    }

    @EventHandler
    public void onSpiceBlowPlayerMove(PlayerMoveEvent event) {
        if (event.getTo() == null) return;
        // Continues only when the player crosses into another block. Rotation-only or sub-block
        // moves keep the same block coordinates and are dropped, which keeps the 18-block scan in
        // triggerSpiceBlowAt from running on every move event.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX()
                && event.getFrom().getBlockY() == event.getTo().getBlockY()
                && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) return;
        triggerSpiceBlowAt(event.getTo());
    }

    @EventHandler
    public void onSpiceBlowEntityMove(EntityMoveEvent event) {
        // Paper's entity movement event lets mobs set off blows too; hasChangedBlock gives the
        // same whole-block filter as the player handler.
        if (!event.hasChangedBlock() || event.getTo() == null) return;
        triggerSpiceBlowAt(event.getTo());
    }

    /**
     * Checks the 3x3 area at the location's level and the level below it (18 blocks) for magma,
     * and for each magma block looks for a complete mound nearby to detonate. Several touched
     * blocks can lead to the same mound in one call. Only the first detonation acts, because it
     * turns the centre to glowstone and clears the base, so later searches and the guard in
     * detonateSpiceBlow both fail.
     */
    private void triggerSpiceBlowAt(Location location) {
        if (location == null || location.getWorld() == null) return;
        if (!location.getWorld().getName().equalsIgnoreCase("arrakis")) return;
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        // dy runs from -1 to 0: a walker on a mound's base layer has feet one block above it, so
        // dy -1 reaches the magma underfoot.
        for (int dy = -1; dy <= 0; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Block block = location.getWorld().getBlockAt(x + dx, y + dy, z + dz);
                    if (block.getType() != Material.MAGMA_BLOCK) continue;
                    Block center = findSpiceBlowCenter(block);
                    if (center != null) detonateSpiceBlow(center);
                }
            }
        }
    }

    /**
     * Searches the 3x3x3 box around a touched magma block for a mound centre: a magma block with
     * magma directly under it, sitting over a full 3x3 layer of magma. The scan goes x, then z,
     * then y upward, and the first match wins; it returns null when none is found. Example:
     * touching base corner (10, 64, 10) of a mound centred at (11, 65, 11) finds cx 11, cz 11,
     * topY 65, because the layer at 64 is fully magma.
     */
    private Block findSpiceBlowCenter(Block touched) {
        World world = touched.getWorld();
        for (int cx = touched.getX() - 1; cx <= touched.getX() + 1; cx++) {
            for (int cz = touched.getZ() - 1; cz <= touched.getZ() + 1; cz++) {
                for (int topY = touched.getY() - 1; topY <= touched.getY() + 1; topY++) {
                    if (world.getBlockAt(cx, topY, cz).getType() != Material.MAGMA_BLOCK) continue;
                    if (world.getBlockAt(cx, topY - 1, cz).getType() != Material.MAGMA_BLOCK) continue;
                    boolean patch = true;
                    // The '&& patch' in the outer loop condition ends the scan as soon as the
                    // inner break reports a missing base block.
                    for (int dx = -1; dx <= 1 && patch; dx++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            if (world.getBlockAt(cx + dx, topY - 1, cz + dz).getType() != Material.MAGMA_BLOCK) {
                                patch = false;
                                break;
                            }
                        }
                    }
                    // Returns the top block. detonateSpiceBlow treats it as the centre and clears
                    // the level just below it.
                    if (patch) return world.getBlockAt(cx, topY, cz);
                }
            }
        }
        return null;
    }

    /**
     * Blows up a mound, seeds nearby sand with suspicious sand, then announces the blow. The
     * deposit count comes from a value budget: targetDeposits = ceil(targetValue / unitPrice), so
     * the defaults 15000 and 15 give 1000 deposits, and a price of 20 from the economy plugin
     * would give 750. Fewer are placed when the circle holds fewer sand columns.
     */
    private void detonateSpiceBlow(Block center) {
        // Re-entry guard: after the first detonation the centre is glowstone, so repeated calls
        // for the same mound return here.
        if (center.getType() != Material.MAGMA_BLOCK) return;
        World world = center.getWorld();
        int x = center.getX();
        int z = center.getZ();
        int baseY = center.getY() - 1;
        // Clears the 3x3 base one level below the centre with physics disabled (the false
        // argument), so neighbouring blocks are not updated by the change.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) world.getBlockAt(x + dx, baseY, z + dz).setType(Material.AIR, false);
        }
        // The glowstone centre leaves a visible marker and breaks the magma-over-magma pattern
        // that inspectBlooms and findSpiceBlowCenter look for.
        center.setType(Material.GLOWSTONE, false);
        world.playSound(center.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.5F, 0.7F);
        world.spawnParticle(Particle.EXPLOSION, center.getLocation().add(0.5, 0.5, 0.5), 1);

        String path = "spice-blow.";
        int targetValue = Math.max(1, getConfig().getInt(path + "target-value", 15000));
        int unitPrice = Math.max(1, getConfig().getInt(path + "unit-price", 15));
        Plugin economy = Bukkit.getPluginManager().getPlugin("DuneEss");
        // Whenever a DuneEss instance is present, enabled or not, its currency.spice-price
        // replaces the local unit price; a missing key keeps the local value as the default. Every
        // value is floored at 1, so the division below never divides by zero.
        if (economy instanceof JavaPlugin economyPlugin) {
            unitPrice = Math.max(1, economyPlugin.getConfig().getInt("currency.spice-price", unitPrice));
        }
        int targetDeposits = (int) Math.ceil((double) targetValue / unitPrice);
        // The radius is at least 12 blocks even when configured lower; the default 24 covers about
        // 1,800 columns inside the circle.
        int radius = Math.max(12, getConfig().getInt(path + "radius", 24));
        List<Block> candidates = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Comparing squared distances avoids a square root; columns in the corners of the
                // square are skipped.
                if (dx * dx + dz * dz > radius * radius) continue;
                int bx = x + dx;
                int bz = z + dz;
                // Only the block reported as the column's highest is tested, so sand lying under
                // any other top block is never converted.
                int surfaceY = world.getHighestBlockYAt(bx, bz);
                Material surface = world.getBlockAt(bx, surfaceY, bz).getType();
                if (surface == Material.SAND || surface == Material.RED_SAND) {
                    candidates.add(world.getBlockAt(bx, surfaceY, bz));
                }
            }
        }
        // Sorts candidates by a hash of their coordinates, the world seed and a fixed salt. This
        // gives a shuffled but repeatable order with no Random involved: the same blow in the same
        // world always converts the same columns first. The long multipliers widen the int
        // coordinates before mixing.
        candidates.sort(Comparator.comparingLong(block -> mix64(
                block.getX() * -7046029254386353131L ^ block.getZ() * -4417276706812531889L
                        ^ world.getSeed() ^ SpiceBlowPopulator.SALT)));
        int placed = 0;
        for (Block block : candidates) {
            // Stops at the budget. If there are fewer candidates than targetDeposits, placed ends
            // lower, and the messages below report the actual count.
            if (placed >= targetDeposits) break;
            block.setType(Material.SUSPICIOUS_SAND, false);
            placed++;
        }
        // Announced at the centre's coordinates, the same block inspectBlooms reports for the
        // intact mound, so both produce the same bloom id.
        announceSpiceBloom(center.getLocation());
        // Only players in the same world are told.
        for (Player player : world.getPlayers()) {
            player.sendMessage(ChatColor.GOLD + "A spice blow erupted at X " + x + ", Y " + center.getY() + ", Z " + z
                    + " on Arrakis! " + placed + " deposits surfaced.");
        }
        getLogger().info("Spice blow at " + x + ", " + z + " deployed " + placed
                + " spice deposits (target value " + targetValue + " Solaris).");
    }

    /**
     * Replaces vanilla chest opening for generated sietch caches with a per-player copy. A chest
     * counts as a cache only if it carries the sietch-loot-id string; other chests fall through
     * untouched. Each player can take one cache per id, tracked by a byte flag in the player's own
     * persistent data, so two players opening the same chest each get a full set.
     */
    @EventHandler
    public void onSietchChestOpen(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) return;
        // Interact events can fire once per hand; keeping only the main hand stops a second cache
        // from being built for the off-hand event.
        if (event.getHand() != EquipmentSlot.HAND) return;
        BlockState state = event.getClickedBlock().getState();
        if (!(state instanceof Chest chest)) return;
        String id = chest.getPersistentDataContainer().get(sietchLootIdKey, PersistentDataType.STRING);
        if (id == null) return;
        // Cancelled before the claim check, so the real chest inventory is never shown, even to
        // players who have already claimed it.
        event.setCancelled(true);
        Player player = event.getPlayer();
        NamespacedKey claimedKey = new NamespacedKey(this, "sietch_claim_" + id);
        if (player.getPersistentDataContainer().has(claimedKey, PersistentDataType.BYTE)) {
            player.sendMessage(ChatColor.YELLOW + "You have already claimed this sietch cache.");
            return;
        }
        // A fresh 27-slot inventory with no holder is built on every open; nothing is stored in
        // the chest block itself.
        Inventory inventory = Bukkit.createInventory(null, 27, ChatColor.DARK_GRAY + "Sietch Cache");
        // Four spice stacks of 64+64+64+58 = 250 items come first, then four enchanted gold armour
        // pieces, planks and bread: ten stacks, well within the 27 slots.
        addLoot(inventory, spiceItem(64));
        addLoot(inventory, spiceItem(64));
        addLoot(inventory, spiceItem(64));
        addLoot(inventory, spiceItem(58));
        addLoot(inventory, enchantedGold(Material.GOLDEN_HELMET));
        addLoot(inventory, enchantedGold(Material.GOLDEN_CHESTPLATE));
        addLoot(inventory, enchantedGold(Material.GOLDEN_LEGGINGS));
        addLoot(inventory, enchantedGold(Material.GOLDEN_BOOTS));
        addLoot(inventory, new ItemStack(Material.OAK_PLANKS, 32));
        addLoot(inventory, new ItemStack(Material.BREAD, 16));
        // Registered before openInventory, so the click and drag handlers already recognise the
        // view when the player starts interacting with it.
        openSietchLoot.put(player.getUniqueId(), new PersonalLoot(inventory, id));
        player.openInventory(inventory);
        player.sendMessage(ChatColor.GOLD + "This personal cache contains supplies for you.");
    }

    /**
     * Turns each click on a cache slot into a take: the vanilla action is cancelled and a copy of
     * the clicked stack goes into the player's inventory, with any remainder left in the slot.
     * Clicks outside the cache's own slots are left to the game.
     */
    @EventHandler
    public void onSietchLootClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        PersonalLoot loot = openSietchLoot.get(player.getUniqueId());
        // Acts only while this player's registered cache is the top inventory of the view, so a
        // map entry never affects other screens.
        if (loot == null || event.getView().getTopInventory() != loot.inventory()) return;
        if (event.getClickedInventory() != loot.inventory()) return;
        event.setCancelled(true);
        ItemStack item = event.getCurrentItem();
        if (item == null || item.getType().isAir()) return;
        // addItem with one stack returns at most one leftover entry. Example: 64 spice with room
        // for 40 moves 40 and leaves 24 in the slot.
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(item.clone());
        if (leftovers.isEmpty()) {
            loot.inventory().setItem(event.getSlot(), null);
        } else {
            loot.inventory().setItem(event.getSlot(), leftovers.values().iterator().next());
            player.sendMessage(ChatColor.RED + "Your inventory only had room for part of that stack.");
        }
    }

    @EventHandler
    public void onSietchLootDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        PersonalLoot loot = openSietchLoot.get(player.getUniqueId());
        // Any drag while the cache is on top is cancelled, including drags over the player's own
        // slots, because a drag can spread items into cache slots.
        if (loot != null && event.getView().getTopInventory() == loot.inventory()) event.setCancelled(true);
    }

    /**
     * Closing the cache hands over everything still in it: each remaining stack goes into the
     * player's inventory, and whatever does not fit is dropped at their feet. The claim flag is
     * written only after that, so the cache counts as claimed from the first close onward.
     */
    @EventHandler
    public void onSietchLootClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        PersonalLoot loot = openSietchLoot.get(player.getUniqueId());
        // Ignores the closing of other screens, so an unrelated close event never consumes the
        // cache.
        if (loot == null || event.getView().getTopInventory() != loot.inventory()) return;
        // The entry is removed before items move, so the hand-over runs at most once per opening.
        openSietchLoot.remove(player.getUniqueId());
        for (ItemStack item : loot.inventory().getContents()) {
            if (item == null || item.getType().isAir()) continue;
            Map<Integer, ItemStack> leftovers = player.getInventory().addItem(item);
            leftovers.values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        }
        // onSietchChestOpen checks only whether this key is present; the byte value 1 itself is
        // never read.
        player.getPersistentDataContainer().set(new NamespacedKey(this, "sietch_claim_" + loot.id()), PersistentDataType.BYTE, (byte) 1);
    }

    /**
     * Puts the stack in the first slot whose item is null. If every slot is taken, the stack is
     * discarded without notice.
     */
    private static void addLoot(Inventory inventory, ItemStack item) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) == null) {
                inventory.setItem(slot, item);
                return;
            }
        }
    }

    /**
     * Spice is orange dye, renamed and tagged with the string spice under the namespaced key
     * dunerealms:item. The amount goes straight to the stack, so callers keep it within 1 to 64.
     */
    private static ItemStack spiceItem(int amount) {
        ItemStack item = new ItemStack(Material.ORANGE_DYE, amount);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Melange Spice");
        meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "item"), PersistentDataType.STRING, "spice");
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack enchantedGold(Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The third argument ignores level restrictions, so these level-2 enchantments are applied
        // whatever material is passed in.
        meta.addEnchant(Enchantment.PROTECTION, 2, true);
        meta.addEnchant(Enchantment.UNBREAKING, 2, true);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Resolves the planet for a world configured with this plugin as generator: the generator id
     * when one is given, otherwise server.planet, lowercased. Unknown or disabled planets are
     * logged and null is returned, so no generator is supplied. Example: an id of Arrakis becomes
     * arrakis and is accepted.
     */
    @Override
    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
        String planet = id == null || id.isBlank() ? getConfig().getString("server.planet", "arrakis") : id;
        planet = planet.toLowerCase(Locale.ROOT);
        if (!Arrays.asList(PLANETS).contains(planet)) {
            getLogger().severe("Invalid generator planet '" + planet + "' for world '" + worldName + "'.");
            return null;
        }
        if (!getConfig().getBoolean("planets." + planet + ".enabled", true)) {
            getLogger().severe("Generator planet '" + planet + "' is disabled in config.yml.");
            return null;
        }
        return new PlanetChunkGenerator(this, planet);
    }

    /**
     * Uses the same planet resolution as getDefaultWorldGenerator but skips the enabled check, so
     * a disabled planet still gets its biome provider.
     */
    @Override
    public BiomeProvider getDefaultBiomeProvider(String worldName, String id) {
        String planet = id == null || id.isBlank() ? getConfig().getString("server.planet", "arrakis") : id;
        planet = planet.toLowerCase(Locale.ROOT);
        if (!Arrays.asList(PLANETS).contains(planet)) {
            getLogger().severe("Invalid biome-provider planet '" + planet + "' for world '" + worldName + "'.");
            return null;
        }
        return new PlanetBiomeProvider(this, planet);
    }

    /**
     * Writes the default config, adjusts the darkstone island radii, registers listeners, creates
     * the loot key and validates server.planet, disabling the plugin on a bad value. World
     * creation waits for onServerLoad.
     */
    @Override
    public void onEnable() {
        saveDefaultConfig();

        String formations = "planets.arrakis.darkstone-islands.";
        // When the darkstone island radii still hold exactly 10 and 18, they are rewritten to 45
        // and 55 and saved. Only chunks generated afterwards use the new values, and any other
        // pair is left alone.
        if (getConfig().getInt(formations + "min-radius") == 10
                && getConfig().getInt(formations + "max-radius") == 18) {
            getConfig().set(formations + "min-radius", 45);
            getConfig().set(formations + "max-radius", 55);
            saveConfig();
            getLogger().info("Upgraded default Arrakis rock formations to about 100 blocks across in new chunks.");
        }
        // Listeners and the loot key are set up before validation, so they are created even on the
        // paths below that disable the plugin.
        getServer().getPluginManager().registerEvents(this, this);
        sietchLootIdKey = new NamespacedKey(this, "sietch-loot-id");
        String planet = getConfig().getString("server.planet", "arrakis").toLowerCase(Locale.ROOT);
        if (!Arrays.asList(PLANETS).contains(planet)) {
            getLogger().severe("Invalid server.planet '" + planet + "'. Choose one of: " + String.join(", ", PLANETS));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        if (!getConfig().getBoolean("planets." + planet + ".enabled", true)) {
            getLogger().severe("Planet '" + planet + "' is disabled in config.yml.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        getLogger().info("DuneTerrain registered the " + planet + " generator. World setup will run after Paper finishes loading worlds.");
    }

    /**
     * Runs after the server has loaded its worlds. It first queues a bloom scan for each
     * already-loaded arrakis chunk, since those chunks will not raise another ChunkLoadEvent. It
     * then makes sure the configured planet world exists with this generator and sets its time
     * rules and spawn.
     */
    @EventHandler
    public void onServerLoad(ServerLoadEvent event) {
        World arrakis = Bukkit.getWorld("arrakis");
        if (arrakis != null) {
            for (Chunk chunk : arrakis.getLoadedChunks()) {
                Bukkit.getScheduler().runTask(this, () -> inspectBlooms(chunk));
            }
        }
        String planet = getConfig().getString("server.planet", "arrakis").toLowerCase(Locale.ROOT);
        // The world name is the planet id itself.
        World world = Bukkit.getWorld(planet);
        if (world == null) {
            File worldFolder = new File(getServer().getWorldContainer(), planet);
            // Checked before createWorld, which would create the folder, so the log can tell a
            // fresh world from an existing one.
            boolean existingWorld = worldFolder.isDirectory();
            // No biome provider is given here; the world takes it from
            // PlanetChunkGenerator.getDefaultBiomeProvider. Chunks already present in an existing
            // folder keep their old terrain.
            world = Bukkit.createWorld(new WorldCreator(planet)
                .environment(World.Environment.NORMAL)
                .generator(new PlanetChunkGenerator(this, planet)));
            if (world == null) {
                getLogger().severe("Could not create or load world '" + planet + "'.");
                return;
            }
            if (existingWorld) {
                getLogger().warning("Loaded existing world '" + planet + "'. Existing chunks remain unchanged; move the world folder after backing it up to regenerate terrain.");
            } else {
                getLogger().info("Created world '" + planet + "' with DuneTerrain.");
            }
        } else if (!(world.getGenerator() instanceof PlanetChunkGenerator)) {
            getLogger().severe("World '" + planet + "' was loaded without DuneTerrain's generator. "
                + "Configure bukkit.yml worlds." + planet + ".generator: DuneTerrain:" + planet
                + " and worlds." + planet + ".biome-provider: DuneTerrain:" + planet
                + ". Existing chunks remain unchanged.");
        } else {
            getLogger().info("World '" + planet + "' was loaded with DuneTerrain's configured generator.");
        }
        // Arrakis has its daylight cycle turned off and is fixed at 6000 ticks, noon. giedi_prime
        // is set to 18000, midnight, but keeps its cycle running, as do the other planets.
        world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, !planet.equals("arrakis"));
        world.setTime(planet.equals("giedi_prime") ? 18000L : 6000L);
        setupPlanetSpawn(world, planet);
    }

    /**
     * Spawn coordinates come from planets.<planet>.spawn, default 0,0. Shifting right by 4 gives
     * the chunk index, so x -20 is chunk -2, and load(true) generates that chunk if needed before
     * the surface is searched.
     */
    private void setupPlanetSpawn(World world, String planet) {
        String path = "planets." + planet + ".spawn.";
        int x = getConfig().getInt(path + "x", 0);
        int z = getConfig().getInt(path + "z", 0);
        world.getChunkAt(x >> 4, z >> 4).load(true);
        Location spawn = findSafeSpawn(world, x, z);
        world.setSpawnLocation(spawn);
    }

    /**
     * Searches outward in square rings, up to 12 blocks from x,z, for the first column whose top
     * block is solid and not magma, cactus or powder snow, with no liquid in the two blocks above.
     * The result is the centre of the block one above that ground.
     */
    private Location findSafeSpawn(World world, int x, int z) {
        for (int radius = 0; radius <= 12; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // For radius > 0, only cells on the ring's border are kept, so each column is
                    // tested once; ring 2 has 16 cells, and all rings together cover 25 x 25 = 625
                    // columns.
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    int bx = x + dx;
                    int bz = z + dz;
                    int y = world.getHighestBlockYAt(bx, bz);
                    Material ground = world.getBlockAt(bx, y, bz).getType();
                    if (!ground.isSolid() || ground == Material.MAGMA_BLOCK || ground == Material.CACTUS
                            || ground == Material.POWDER_SNOW || world.getBlockAt(bx, y + 1, bz).isLiquid()
                            || world.getBlockAt(bx, y + 2, bz).isLiquid()) continue;
                    return new Location(world, bx + 0.5, y + 1, bz + 0.5);
                }
            }
        }
        // Fallback when no column passes: stand on top of the requested column, but never lower
        // than two blocks above the world floor.
        int y = Math.max(world.getMinHeight() + 2, world.getHighestBlockYAt(x, z) + 1);
        return new Location(world, x + 0.5, y, z + 0.5);
    }

    /**
     * Builds one planet's terrain from config under planets.<planet>. The config is read on every
     * call, so edits affect only newly generated chunks.
     */
    private static class PlanetChunkGenerator extends ChunkGenerator {
        private final DuneTerrain plugin;
        private final String planet;

        PlanetChunkGenerator(DuneTerrain plugin, String planet) {
            this.plugin = plugin;
            this.planet = planet;
        }

        @Override
        public List<BlockPopulator> getDefaultPopulators(World world) {
            // The sietch and spice-blow populators run only when the planet is arrakis and the
            // world is also named arrakis; any other pairing gets none.
            return planet.equals("arrakis") && world.getName().equalsIgnoreCase("arrakis")
                ? List.of(new SietchPopulator(plugin), new SpiceBlowPopulator(plugin)) : List.of();
        }

        /**
         * Builds each column from a fixed trigonometric height field and layers it as bedrock,
         * core rock, three filler blocks and a surface block, then adds optional pools, flowers
         * and trees. Heights are kept per column for the arrakis features and ores that follow.
         * All of these are computed from coordinates alone, so neighbouring chunks agree across
         * borders.
         */
        @Override
        public void generateNoise(WorldInfo world, Random random, int chunkX, int chunkZ, ChunkData data) {
            String path = "planets." + planet + ".";
            int minY = world.getMinHeight();
            int maxY = world.getMaxHeight() - 1;
            int baseHeight = plugin.getConfig().getInt(path + "terrain.base-height", 68);
            double variation = plugin.getConfig().getDouble(path + "terrain.height-variation", 8.0);
            double scale = Math.max(0.001, plugin.getConfig().getDouble(path + "terrain.noise-scale", 0.02));
            int waterLevel = plugin.getConfig().getInt(path + "water.level", 63);
            Material surface = configuredMaterial(path + "surface", Material.GRASS_BLOCK);
            Material filler = configuredMaterial(path + "filler", Material.DIRT);
            // Core rock is deepslate on giedi_prime and sigma_draconis_iv and stone elsewhere;
            // placeOres replaces only stone, deepslate and tuff.
            Material core = (planet.equals("giedi_prime") || planet.equals("sigma_draconis_iv"))
                ? Material.DEEPSLATE : Material.STONE;
            double flowers = Math.max(0.0, plugin.getConfig().getDouble(path + "vegetation.flowers-per-chunk", 0.0));
            double treeChance = Math.max(0.0, plugin.getConfig().getDouble(path + "vegetation.tree-chance", 0.0));

            int[][] heights = new int[16][16];
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int gx = chunkX * 16 + x;
                    int gz = chunkZ * 16 + z;
                    // The first product lies within -1..1 and the second term within -0.35..0.35,
                    // so n is in -1.35..1.35. With variation 8 the offset is at most round(10.8) =
                    // 11, so a base height of 68 gives heights from 57 to 79.
                    double n = Math.sin(gx * scale) * Math.cos(gz * scale * 1.13)
                        + Math.sin((gx * scale * 2.7) + (gz * scale * 1.45)) * 0.35;
                    // Clamped eight blocks inside the world so the bedrock floor, layers, pools
                    // and trees always fit.
                    int h = Math.max(minY + 8, Math.min(maxY - 8, baseHeight + (int) Math.round(n * variation)));
                    heights[x][z] = h;
                    // Example with h 70: bedrock at minY, core from minY+1 to 66, filler 67 to 69,
                    // surface at 70.
                    data.setBlock(x, minY, z, Material.BEDROCK);
                    for (int y = minY + 1; y < h - 3; y++) data.setBlock(x, y, z, core);
                    for (int y = h - 3; y < h; y++) data.setBlock(x, y, z, filler);
                    data.setBlock(x, h, z, surface);

                    // Pools form only in columns lower than the water level. The threshold is 0.72
                    // - coverage * 0.75, so the default coverage of 0.18 needs poolNoise above
                    // 0.585; higher coverage lowers the bar.
                    if (plugin.getConfig().getBoolean(path + "water.swamp-pools", false) && h < waterLevel) {
                        double poolNoise = Math.sin(gx * 0.035) * Math.cos(gz * 0.031);
                        double coverage = Math.max(0.0, Math.min(1.0, plugin.getConfig().getDouble(path + "water.coverage", 0.18)));
                        if (poolNoise > 0.72 - coverage * 0.75) {
                            for (int y = h + 1; y <= Math.min(waterLevel, maxY); y++) data.setBlock(x, y, z, Material.WATER);
                        }
                    }

                    // Each column gets a flower with probability flowers / 256, so the setting is
                    // an expected count per chunk: 8 gives 8 / 256 = 0.03125 per column. Only
                    // grass surfaces take flowers.
                    if (flowers > 0.0 && surface == Material.GRASS_BLOCK
                            && random.nextDouble() < Math.min(1.0, flowers / 256.0)) {
                        Material[] flowerTypes = {Material.POPPY, Material.DANDELION, Material.CORNFLOWER,
                            Material.AZURE_BLUET, Material.ALLIUM, Material.OXEYE_DAISY};
                        data.setBlock(x, h + 1, z, flowerTypes[random.nextInt(flowerTypes.length)]);
                    }

                    // Trunks are limited to local 3..12, so a radius-2 canopy stays inside the
                    // chunk.
                    if (plugin.getConfig().getBoolean(path + "vegetation.trees", false)
                            && surface == Material.GRASS_BLOCK && random.nextDouble() < treeChance
                            && x >= 3 && x <= 12 && z >= 3 && z <= 12) {
                        placeJungleTree(data, x, h + 1, z, random, maxY);
                    }
                }
            }
            // The arrakis extras run in this order because oasis trees need the sand surface they
            // check for before islands cover it. Spice deposits and patches then test the stored
            // height level, which placeDarkstoneIsland does not update.
            boolean arrakisWorld = planet.equals("arrakis") && world.getName().equalsIgnoreCase("arrakis");
            if (arrakisWorld) {
                placeOasisTree(data, chunkX, chunkZ, heights, minY, maxY);
                placeDarkstoneIsland(data, chunkX, chunkZ, heights, minY, maxY);
                placeSpiceDeposits(data, heights, random, minY, maxY);
                placeRandomSpicePatch(data, chunkX, chunkZ, heights);
            }
            // Ores go last and only replace core rock; placeOres itself returns at once for
            // arrakis.
            placeOres(data, random, path, minY, maxY);
        }

        @Override
        public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) {
            return new PlanetBiomeProvider(plugin, planet);
        }

        /**
         * Places at most one oasis palm per spacing-sized grid cell, in the chunk that contains
         * the cell's anchor point. The trunk stands on the column's surface and needs sand under
         * it and head room above. Example with the default trunk height 7: logs fill y to y+6 and
         * leaves cover dy 4 to 9, at radius 3 up to dy 7 and radius 2 for dy 8 and 9.
         */
        private void placeOasisTree(ChunkData data, int chunkX, int chunkZ, int[][] heights, int minY, int maxY) {
            String path = "planets.arrakis.oasis-trees.";
            if (!plugin.getConfig().getBoolean(path + "enabled", true)) return;
            int spacing = Math.max(64, plugin.getConfig().getInt(path + "spacing", 300));
            long[] anchor = gridAnchor(chunkX, chunkZ, spacing, 5710937376878252613L);
            // Every chunk in a cell computes the same anchor, so only the chunk containing it
            // passes here and the rest return.
            if (Math.floorDiv(anchor[0], 16) != chunkX || Math.floorDiv(anchor[1], 16) != chunkZ) return;
            int x = Math.floorMod(anchor[0], 16);
            int z = Math.floorMod(anchor[1], 16);
            int y = heights[x][z] + 1;
            int height = Math.max(4, plugin.getConfig().getInt(path + "trunk-height", 7));
            if (y + height + 3 >= maxY || data.getType(x, y - 1, z) != Material.SAND) return;
            for (int dy = 0; dy < height; dy++) data.setBlock(x, y + dy, z, Material.OAK_LOG);
            for (int dy = height - 3; dy <= height + 2; dy++) {
                int radius = dy >= height + 1 ? 2 : 3;
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Corner leaves are dropped by a fixed coordinate test rather than by
                        // randomness, so the canopy comes out the same whenever the chunk is
                        // generated.
                        if (Math.abs(dx) == radius && Math.abs(dz) == radius && Math.floorMod(dx * 31 + dz * 17, 3) == 0) continue;
                        int lx = x + dx;
                        int lz = z + dz;
                        int ly = y + dy;
                        // Leaves are clipped to this chunk and never replace non-air blocks, so
                        // the trunk and any neighbouring blocks stay intact.
                        if (lx < 0 || lx >= 16 || lz < 0 || lz >= 16 || ly >= maxY || !data.getType(lx, ly, lz).isAir()) continue;
                        Leaves leaves = (Leaves) Bukkit.createBlockData(Material.OAK_LEAVES);
                        // Persistent leaves are never removed by decay.
                        leaves.setPersistent(true);
                        data.setBlock(lx, ly, lz, leaves);
                    }
                }
            }
        }

        /**
         * Picks a pseudo-random point in the grid cell holding the chunk's centre, using two
         * independent hashes of the cell coordinates and the caller's salt. The offset lies in
         * 8..spacing-9: with spacing 300 it is floorMod(h, 284) + 8, so 8 to 291.
         */
        private long[] gridAnchor(int chunkX, int chunkZ, int spacing, long salt) {
            int centerX = chunkX * 16 + 8;
            int centerZ = chunkZ * 16 + 8;
            long cellX = Math.floorDiv(centerX, spacing);
            long cellZ = Math.floorDiv(centerZ, spacing);
            long h1 = DuneTerrain.mix64(cellX * -7046029254386353131L ^ cellZ * -4417276706812531889L ^ salt);
            long h2 = DuneTerrain.mix64(cellZ * 1609587929392839161L ^ cellX * -8796714831421723037L ^ ~salt);
            long x = cellX * spacing + 8 + Math.floorMod(h1, spacing - 16);
            long z = cellZ * spacing + 8 + Math.floorMod(h2, spacing - 16);
            // Sentinel pair for an anchor outside the cell. Long.MIN_VALUE / 16 is far outside the
            // int range of chunk coordinates, so the caller's chunk comparison always fails and
            // nothing is placed.
            if (Math.floorDiv(x, spacing) != cellX || Math.floorDiv(z, spacing) != cellZ)
                return new long[] {Long.MIN_VALUE, Long.MIN_VALUE};
            return new long[] {x, z};
        }

        /**
         * Adds darkstone mesas that span many chunks. Every cell of the island grid has one island
         * with a hashed centre and radius. Each chunk visits all cells whose island could reach it
         * and writes only its own columns, deriving everything from coordinates so neighbouring
         * chunks build matching pieces.
         */
        private void placeDarkstoneIsland(ChunkData data, int chunkX, int chunkZ, int[][] heights, int minY, int maxY) {
            String path = "planets.arrakis.darkstone-islands.";
            if (!plugin.getConfig().getBoolean(path + "enabled", true)) return;
            int spacing = Math.max(128, plugin.getConfig().getInt(path + "spacing", 750));
            int minRadius = Math.max(6, plugin.getConfig().getInt(path + "min-radius", 45));
            int maxRadius = Math.max(minRadius, plugin.getConfig().getInt(path + "max-radius", 55));
            int maxRise = Math.max(1, plugin.getConfig().getInt(path + "max-height", 14));
            int baseHeight = plugin.getConfig().getInt("planets.arrakis.terrain.base-height", 70);
            double variation = plugin.getConfig().getDouble("planets.arrakis.terrain.height-variation", 11.0);
            double scale = Math.max(0.001, plugin.getConfig().getDouble("planets.arrakis.terrain.noise-scale", 0.02));
            int worldMinX = chunkX * 16;
            int worldMinZ = chunkZ * 16;
            // The cell range is widened by maxRadius + 3, which covers the largest radius plus the
            // ±1.5 edge jitter below.
            int firstCellX = Math.floorDiv(worldMinX - maxRadius - 3, spacing);
            int lastCellX = Math.floorDiv(worldMinX + 15 + maxRadius + 3, spacing);
            int firstCellZ = Math.floorDiv(worldMinZ - maxRadius - 3, spacing);
            int lastCellZ = Math.floorDiv(worldMinZ + 15 + maxRadius + 3, spacing);
            long salt = 4918302751371512897L;
            for (int cellX = firstCellX; cellX <= lastCellX; cellX++) {
                for (int cellZ = firstCellZ; cellZ <= lastCellZ; cellZ++) {
                    long seed = DuneTerrain.mix64(cellX * -7046029254386353131L ^ cellZ * -4417276706812531889L ^ salt);
                    long centerX = (long) cellX * spacing + Math.floorMod(DuneTerrain.mix64(seed ^ 0x165667B19E3779F9L), spacing);
                    long centerZ = (long) cellZ * spacing + Math.floorMod(DuneTerrain.mix64(seed ^ 0x85EBCA77C2B2AE63L), spacing);
                    // The radius is minRadius plus a hash taken mod the range size: the defaults
                    // 45 and 55 give 11 possible radii.
                    int radius = minRadius + (int) Math.floorMod(seed >>> 1, maxRadius - minRadius + 1L);
                    // highestGround is recomputed from the terrain formula over the whole island
                    // footprint (radius + 2) rather than read from this chunk's heights, so every
                    // chunk sharing the island gets the same base for its terraces. For a radius
                    // of 50 that is roughly 8,500 samples per cell per chunk.
                    int highestGround = Integer.MIN_VALUE;
                    for (int sampleX = (int) centerX - radius - 2; sampleX <= centerX + radius + 2; sampleX++) {
                        for (int sampleZ = (int) centerZ - radius - 2; sampleZ <= centerZ + radius + 2; sampleZ++) {
                            if (Math.hypot(sampleX - centerX, sampleZ - centerZ) > radius + 2) continue;
                            double noise = Math.sin(sampleX * scale) * Math.cos(sampleZ * scale * 1.13)
                                + Math.sin((sampleX * scale * 2.7) + (sampleZ * scale * 1.45)) * 0.35;
                            highestGround = Math.max(highestGround,
                                baseHeight + (int) Math.round(noise * variation));
                        }
                    }
                    // RockPlateaus decides the number of tiers, the spacing between them and each
                    // column's tier. The count passed in is capped at the smaller of max-height
                    // and max-plateaus.
                    int plateauCount = RockPlateaus.count(seed,
                        Math.min(maxRise, plugin.getConfig().getInt(path + "max-plateaus", 3)));
                    int interval = RockPlateaus.interval(
                        plugin.getConfig().getInt(path + "plateau-interval", 5),
                        maxRise,
                        plateauCount
                    );
                    // Height of the top tier. It is used only to skip islands that would come
                    // within two blocks of the world top.
                    int plateauY = highestGround + plateauCount * interval;
                    for (int lx = 0; lx < 16; lx++) {
                        for (int lz = 0; lz < 16; lz++) {
                            long gx = (long) worldMinX + lx;
                            long gz = (long) worldMinZ + lz;
                            long dx = gx - centerX;
                            long dz = gz - centerZ;
                            // A per-column hash jitters the island outline: edge = radius + (u -
                            // 0.5) * 3 with u in [0, 1), so the rim wanders up to 1.5 blocks in or
                            // out.
                            long rough = DuneTerrain.mix64(gx * -7046029254386353131L ^ gz * -4417276706812531889L ^ seed);
                            double edge = radius + (((rough >>> 11) * 0x1.0p-53 - 0.5) * 3.0);
                            double distance = Math.sqrt(dx * dx + dz * dz);
                            if (distance > edge || plateauY + 2 >= maxY) continue;
                            int baseY = heights[lx][lz];
                            if (baseY <= minY + 1) continue;
                            // Columns whose tier level is above zero become terraces. Example:
                            // highestGround 80, level 2 and interval 5 give terraceY 90; with
                            // baseY 70, rock fills 71 to 89 and sand caps 90.
                            int level = RockPlateaus.level(distance, radius, plateauCount);
                            boolean plateau = level > 0;
                            int terraceY = highestGround + level * interval;
                            // Outside the terraces the rim slopes. slope is 0 at the jittered edge
                            // and reaches 1 about edge - 0.9 * radius blocks inward (about 5 for
                            // radius 50), raising sideTop from highestGround up to one interval
                            // above it.
                            double slope = Math.max(0.0, Math.min(1.0, (edge - distance) / Math.max(1.0, edge - radius * 0.9)));
                            int sideTop = highestGround + (int) Math.floor(slope * interval);
                            Material[] darkRock = {Material.BLACKSTONE, Material.BASALT, Material.POLISHED_BLACKSTONE};
                            if (plateau) {
                                for (int y = baseY + 1; y < terraceY; y++) {
                                    // The rock type is a hash of the column hash and y, giving a
                                    // fixed mix of the three dark blocks.
                                    int hashIndex = Math.floorMod(DuneTerrain.mix64(rough + y * -7046029254386353131L), darkRock.length);
                                    data.setBlock(lx, y, lz, darkRock[hashIndex]);
                                }
                                data.setBlock(lx, terraceY, lz, Material.SAND);
                            } else {
                                // Side columns keep at least the original surface height, so where
                                // sideTop is lower only the surface block turns to rock.
                                int sideSurface = Math.max(baseY, sideTop);
                                for (int y = baseY; y <= sideSurface; y++) {
                                    int hashIndex = Math.floorMod(DuneTerrain.mix64(rough + y * -7046029254386353131L), darkRock.length);
                                    data.setBlock(lx, y, lz, darkRock[hashIndex]);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Reads a material name with matchMaterial. A missing, null or unknown name gives the
         * fallback, so a typo in the config never stops generation.
         */
        private Material configuredMaterial(String path, Material fallback) {
            String name = plugin.getConfig().getString(path, fallback.name());
            Material material = Material.matchMaterial(name == null ? "" : name);
            return material == null ? fallback : material;
        }

        /**
         * Scatters up to count single deposits on random columns; repeated or unsuitable picks are
         * skipped, so a chunk may get fewer. The test uses the stored heights, which
         * placeDarkstoneIsland does not update, so the original sand buried under a terrace can be
         * converted.
         */
        private void placeSpiceDeposits(ChunkData data, int[][] heights, Random random, int minY, int maxY) {
            int count = Math.max(0, plugin.getConfig().getInt("spice-deposits.per-chunk", 2));
            for (int i = 0; i < count; i++) {
                int x = random.nextInt(16);
                int z = random.nextInt(16);
                int y = heights[x][z];
                Material surface = data.getType(x, y, z);
                if (y + 1 >= maxY || y <= minY || (surface != Material.SAND && surface != Material.RED_SAND)) continue;
                data.setBlock(x, y, z, Material.SUSPICIOUS_SAND);
            }
        }

        /**
         * Creates occasional round patches of suspicious sand. A region cell hosts a patch when
         * its hash falls below chance, 0.35 by default. The patch centre is kept radius blocks
         * from the cell edges, so a patch never crosses into the next cell.
         */
        private void placeRandomSpicePatch(ChunkData data, int chunkX, int chunkZ, int[][] heights) {
            String path = "spice-deposits.patches.";
            if (!plugin.getConfig().getBoolean(path + "enabled", true)) return;
            int spacing = Math.max(128, plugin.getConfig().getInt(path + "region-spacing", 600));
            int radius = Math.max(2, plugin.getConfig().getInt(path + "radius", 12));
            int targetValue = Math.max(1, plugin.getConfig().getInt(path + "target-value", 5000));
            int unitPrice = Math.max(1, plugin.getConfig().getInt(path + "unit-price", 15));
            // Density spreads the value budget over the disc: the defaults give ceil(5000 / 15) =
            // 334 deposits over π·12² ≈ 452 columns, so about 0.74 of the sand columns in the
            // patch are converted. Density is capped at 1.
            double density = Math.min(1.0, Math.ceil((double) targetValue / unitPrice) / (Math.PI * radius * radius));
            double chance = Math.max(0.0, Math.min(1.0, plugin.getConfig().getDouble(path + "chance-per-region", 0.35)));
            int worldMinX = chunkX * 16;
            int worldMinZ = chunkZ * 16;
            int firstCellX = Math.floorDiv(worldMinX - radius, spacing);
            int lastCellX = Math.floorDiv(worldMinX + 15 + radius, spacing);
            int firstCellZ = Math.floorDiv(worldMinZ - radius, spacing);
            int lastCellZ = Math.floorDiv(worldMinZ + 15 + radius, spacing);
            long salt = 6003378856559395156L;
            for (int cellX = firstCellX; cellX <= lastCellX; cellX++) {
                for (int cellZ = firstCellZ; cellZ <= lastCellZ; cellZ++) {
                    long cellSeed = DuneTerrain.mix64(cellX * -7046029254386353131L
                        ^ cellZ * -4417276706812531889L ^ salt);
                    if (hashUnit(cellSeed) >= chance) continue;
                    // The offset ranges over 0..spacing-2r-1 and the centre adds radius, so the
                    // whole disc fits inside its cell.
                    long offsetX = Math.floorMod(DuneTerrain.mix64(cellSeed ^ 0x165667B19E3779F9L), spacing - radius * 2L);
                    long offsetZ = Math.floorMod(DuneTerrain.mix64(cellSeed ^ 0x85EBCA77C2B2AE63L), spacing - radius * 2L);
                    long centerX = (long) cellX * spacing + radius + offsetX;
                    long centerZ = (long) cellZ * spacing + radius + offsetZ;
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            long gx = (long) worldMinX + x;
                            long gz = (long) worldMinZ + z;
                            long dx = gx - centerX;
                            long dz = gz - centerZ;
                            if (dx * dx + dz * dz > (long) radius * radius) continue;
                            long blockSeed = DuneTerrain.mix64(gx * -7046029254386353131L
                                ^ gz * -4417276706812531889L ^ salt);
                            // Each column's hash depends only on its coordinates and the salt, so
                            // the selection is the same whichever chunk or cell reaches it.
                            if (hashUnit(blockSeed) >= density) continue;
                            int y = heights[x][z];
                            if (data.getType(x, y, z) != Material.SAND && data.getType(x, y, z) != Material.RED_SAND) continue;
                            data.setBlock(x, y, z, Material.SUSPICIOUS_SAND);
                        }
                    }
                }
            }
        }

        /**
         * Keeps the top 53 bits and scales them by 2^-53, giving a double in [0, 1): a hash of all
         * ones maps to just under 1, and zero maps to 0.
         */
        private static double hashUnit(long hash) {
            return (hash >>> 11) * 0x1.0p-53;
        }

        /**
         * Keys under planets.<planet>.ores name a material and its attempt count. The min-y, max-y
         * and vein-size keys in the same section match no material and are skipped. Only names
         * ending in _ORE qualify, plus ancient debris on giedi_prime, which has its own height
         * range and vein size.
         */
        private void placeOres(ChunkData data, Random random, String path, int minWorldY, int maxWorldY) {
            if (planet.equals("arrakis")) return;
            ConfigurationSection ores = plugin.getConfig().getConfigurationSection(path + "ores");
            if (ores == null) return;
            int minY = Math.max(minWorldY + 1, plugin.getConfig().getInt(path + "ores.min-y", -48));
            int maxY = Math.min(maxWorldY - 4, plugin.getConfig().getInt(path + "ores.max-y", 48));
            int veinSize = Math.max(1, Math.min(16, plugin.getConfig().getInt(path + "ores.vein-size", 5)));
            if (maxY < minY) return;
            for (String key : ores.getKeys(false)) {
                Material ore = Material.matchMaterial(key);
                if (ore == null || (!key.endsWith("_ORE") && !(planet.equals("giedi_prime") && ore == Material.ANCIENT_DEBRIS))) continue;
                // Attempts are clamped to 0..64 per chunk.
                int attempts = Math.max(0, Math.min(64, ores.getInt(key, 0)));
                int effectiveVeinSize = ore == Material.ANCIENT_DEBRIS
                    ? Math.max(1, Math.min(16, plugin.getConfig().getInt(path + "ancient-debris.vein-size", 5)))
                    : veinSize;
                int oreMinY = ore == Material.ANCIENT_DEBRIS
                    ? Math.max(minWorldY + 1, plugin.getConfig().getInt(path + "ancient-debris.min-y", -59))
                    : minY;
                int oreMaxY = ore == Material.ANCIENT_DEBRIS
                    ? Math.min(maxWorldY - 4, plugin.getConfig().getInt(path + "ancient-debris.max-y", 16))
                    : maxY;
                if (oreMaxY < oreMinY) continue;
                for (int attempt = 0; attempt < attempts; attempt++) {
                    int x = random.nextInt(16);
                    int z = random.nextInt(16);
                    // The start height is uniform over the ore's inclusive range.
                    int y = oreMinY + random.nextInt((oreMaxY - oreMinY) + 1);
                    for (int n = 0; n < effectiveVeinSize; n++) {
                        // Each vein block is offset by -1..1 from the start, not from the previous
                        // block, so a vein stays inside the 3x3x3 cube around the start. With vein
                        // size 5 it gets up to five distinct blocks, fewer on repeats or non-rock.
                        int vx = Math.max(0, Math.min(15, x + random.nextInt(3) - 1));
                        int vz = Math.max(0, Math.min(15, z + random.nextInt(3) - 1));
                        int vy = Math.max(oreMinY, Math.min(oreMaxY, y + random.nextInt(3) - 1));
                        Material existing = data.getType(vx, vy, vz);
                        if (existing == Material.STONE || existing == Material.DEEPSLATE || existing == Material.TUFF) {
                            data.setBlock(vx, vy, vz, ore);
                        }
                    }
                }
            }
        }

        /**
         * Grows a small jungle tree: a trunk of 4 to 7 logs on grass, then two leaf layers of
         * radius 2 below the top and two of radius 1 above, with random corners dropped. Leaves
         * fill only air and stay within the chunk.
         */
        private void placeJungleTree(ChunkData data, int x, int y, int z, Random random, int maxY) {
            int height = 4 + random.nextInt(4);
            if (y + height + 2 >= maxY || data.getType(x, y - 1, z) != Material.GRASS_BLOCK) return;
            for (int dy = 0; dy < height; dy++) data.setBlock(x, y + dy, z, Material.JUNGLE_LOG);
            for (int dy = height - 2; dy <= height + 1; dy++) {
                int radius = dy >= height ? 1 : 2;
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (Math.abs(dx) == radius && Math.abs(dz) == radius && random.nextBoolean()) continue;
                        int lx = x + dx;
                        int lz = z + dz;
                        int ly = y + dy;
                        if (lx < 0 || lx >= 16 || lz < 0 || lz >= 16) continue;
                        if (data.getType(lx, ly, lz).isAir()) data.setBlock(lx, ly, lz, Material.JUNGLE_LEAVES);
                    }
                }
            }
        }
    }

    /**
     * Gives the whole world a single biome: always desert on arrakis, otherwise
     * planets.<planet>.biome (default plains), falling back to desert when the name is not a Biome
     * constant.
     */
    private static final class PlanetBiomeProvider extends BiomeProvider {
        private final Biome biome;

        PlanetBiomeProvider(DuneTerrain plugin, String planet) {
            String configured = planet.equals("arrakis")
                ? "DESERT"
                : plugin.getConfig().getString("planets." + planet + ".biome", "PLAINS");
            Biome selected;
            try {
                selected = Biome.valueOf(configured.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                selected = Biome.DESERT;
            }
            biome = selected;
        }

        @Override
        public Biome getBiome(WorldInfo worldInfo, int x, int y, int z) {
            return biome;
        }

        @Override
        public List<Biome> getBiomes(WorldInfo worldInfo) {
            return List.of(biome);
        }
    }

    /**
     * Scrambles a 64-bit value with xor-shifts and odd multipliers, so nearby inputs give
     * unrelated outputs. Callers feed it cell or block coordinates times large constants, xored
     * with a salt, so each feature gets its own independent, repeatable layout. Apart from
     * detonateSpiceBlow, no caller mixes in the world seed, so these layouts do not depend on it.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    /**
     * Carves one underground sietch per grid cell on arrakis and plants the personal cache chest
     * that onSietchChestOpen reads.
     */
    private static final class SietchPopulator extends BlockPopulator {
        private final DuneTerrain plugin;

        private SietchPopulator(DuneTerrain plugin) {
            this.plugin = plugin;
        }

        @Override
        public void populate(WorldInfo world, Random random, int chunkX, int chunkZ, LimitedRegion region) {
            if (!world.getName().equalsIgnoreCase("arrakis")) return;
            if (!plugin.getConfig().getBoolean("sietches.enabled", true)) return;
            int spacing = Math.max(256, plugin.getConfig().getInt("sietches.spacing", 2000));
            int centerX = chunkX * 16 + 8;
            int centerZ = chunkZ * 16 + 8;
            long cellX = Math.floorDiv(centerX, spacing);
            long cellZ = Math.floorDiv(centerZ, spacing);
            long h1 = DuneTerrain.mix64(cellX * -7046029254386353131L ^ cellZ * -4417276706812531889L ^ 0x534945544348L);
            long h2 = DuneTerrain.mix64(cellZ * 1609587929392839161L ^ cellX * -8796714831421723037L ^ 0xFFFFACB6BAABBCB7L);
            long anchorX = cellX * spacing + 8 + Math.floorMod(h1, spacing - 16);
            long anchorZ = cellZ * spacing + 8 + Math.floorMod(h2, spacing - 16);
            if (Math.floorDiv(anchorX, 16) != chunkX || Math.floorDiv(anchorZ, 16) != chunkZ) return;

            int x = (int) anchorX;
            int z = (int) anchorZ;
            int y = region.getHighestBlockYAt(x, z);
            // The surface must be at least 40 blocks above the world floor and 4 below the top,
            // with 36 blocks beneath it, before anything is carved.
            if (y < world.getMinHeight() + 40 || y > world.getMaxHeight() - 4) return;
            if (y - 36 < world.getMinHeight()) return;
            // The hub is centred 11 blocks under the surface, and every other part is placed
            // relative to it.
            int hy = y - 11;

            carveRoom(region, x, hy, z, 10, 6, 10);

            // West and east branches: a tunnel stepping down one block per segment to a hall
            // centred at hy - 6, 18 blocks out.
            carveTunnelNetwork(region, new int[][] {{x - 8, hy - 3, z - 2}, {x - 12, hy - 4, z - 2}, {x - 16, hy - 5, z - 2}});
            carveRoom(region, x - 18, hy - 6, z - 2, 8, 4, 8);

            carveTunnelNetwork(region, new int[][] {{x + 8, hy - 3, z + 2}, {x + 12, hy - 4, z + 2}, {x + 16, hy - 5, z + 2}});
            carveRoom(region, x + 18, hy - 6, z + 2, 8, 4, 8);

            // A winding tunnel leads down to the cache room at hy - 12, which holds the chest.
            carveTunnelNetwork(region, new int[][] {{x, hy - 3, z - 3}, {x - 3, hy - 4, z - 5}, {x - 6, hy - 5, z - 8},
                {x - 4, hy - 6, z - 11}, {x, hy - 7, z - 12}, {x + 3, hy - 8, z - 11},
                {x, hy - 10, z - 10}});
            carveRoom(region, x, hy - 12, z - 10, 8, 4, 8);

            // The big cavern is carved before the entrance and the spiral tunnel. carveRoom also
            // writes a rock shell, so carving it later would refill those passages where they
            // cross it.
            carveRoom(region, x, hy - 23, z + 8, 14, 10, 14);
            carveCaveEntrance(region, x, z, hy);
            carveTunnelNetwork(region, new int[][] {{x, hy - 3, z + 3}, {x - 4, hy - 4, z + 5}, {x - 8, hy - 5, z + 8},
                {x - 10, hy - 6, z + 12}, {x - 8, hy - 7, z + 14}, {x - 4, hy - 8, z + 14},
                {x - 2, hy - 9, z + 12}, {x - 5, hy - 10, z + 9}, {x - 8, hy - 11, z + 7},
                {x - 10, hy - 12, z + 9}, {x - 8, hy - 13, z + 12}, {x - 5, hy - 14, z + 13},
                {x - 3, hy - 15, z + 10}, {x - 5, hy - 16, z + 7}, {x - 7, hy - 17, z + 8},
                {x - 5, hy - 18, z + 10}, {x - 4, hy - 19, z + 9}, {x - 5, hy - 20, z + 8}});
            // A column of water from hy - 4 down to hy - 25, boxed in by stone on four sides,
            // falls into the pool below.
            for (int dy = -4; dy >= -25; dy--) {
                set(region, x + 3, hy + dy, z + 5, Material.WATER);
                set(region, x + 2, hy + dy, z + 5, Material.STONE);
                set(region, x + 4, hy + dy, z + 5, Material.STONE);
                set(region, x + 3, hy + dy, z + 4, Material.STONE);
                set(region, x + 3, hy + dy, z + 6, Material.STONE);
            }
            // Pool disc of radius 5 under the cavern: a stone floor at hy - 29 and water from hy -
            // 28 to hy - 25.
            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    if (dx * dx + dz * dz > 25) continue;
                    set(region, x + dx, hy - 29, z + 8 + dz, Material.STONE);
                    for (int waterY = hy - 28; waterY <= hy - 25; waterY++) {
                        set(region, x + dx, waterY, z + 8 + dz, Material.WATER);
                    }
                }
            }

            furnishSleepingHall(region, x - 18, hy - 6, z - 2);
            furnishKitchen(region, x + 18, hy - 6, z + 2);
            // The chest sits on the cache room floor, and the cell coordinates become its id.
            placePersonalChest(region, x, hy - 14, z - 10, cellX, cellZ);
            // Torch offsets from (x, hy, z): the hub ceiling, each hall, and the cache room.
            for (int[] lamp : new int[][] {{0, -1, 0}, {-20, -5, -2}, {20, -5, 2}, {0, -11, -11}}) {
                set(region, x + lamp[0], hy + lamp[1], z + lamp[2], Material.TORCH);
            }
        }

        /**
         * Carves an ellipsoid with semi-axes rx, ry and rz. With d the normalised squared
         * distance, d below 0.58 becomes air and 0.58..1.15 becomes wall, so along x a radius-10
         * room has air out to about 7.6 blocks and wall out to about 10.7. Wall blocks come from a
         * coordinate hash: two in ten tuff, one each andesite, cobbled deepslate, cobblestone and
         * mossy cobblestone, and the rest stone.
         */
        private static void carveRoom(LimitedRegion region, int cx, int cy, int cz, int rx, int ry, int rz) {
            for (int dx = -rx; dx <= rx; dx++) {
                for (int dy = -ry; dy <= ry; dy++) {
                    for (int dz = -rz; dz <= rz; dz++) {
                        double outer = ((double) (dx * dx)) / (rx * rx) + ((double) (dy * dy)) / (ry * ry)
                            + ((double) (dz * dz)) / (rz * rz);
                        if (outer > 1.15D) continue;
                        int x = cx + dx;
                        int y = cy + dy;
                        int z = cz + dz;
                        if (outer >= 0.58D) {
                            long variation = DuneTerrain.mix64(x * 341873128712L ^ y * 132897987541L ^ z);
                            Material wall = switch (Math.floorMod(variation, 10)) {
                                case 0, 1 -> Material.TUFF;
                                case 2 -> Material.ANDESITE;
                                case 3 -> Material.COBBLED_DEEPSLATE;
                                case 4 -> Material.COBBLESTONE;
                                case 5 -> Material.MOSSY_COBBLESTONE;
                                default -> Material.STONE;
                            };
                            set(region, x, y, z, wall);
                        } else {
                            set(region, x, y, z, Material.AIR);
                        }
                    }
                }
            }
        }

        /**
         * Opens the sietch to the surface in three parts. A wide tunnel runs from the surface at x
         * + 11 down to a small mouth chamber at x + 6. A narrow winding tunnel leads from the
         * mouth down to just above the hub. A rock arch frames the opening at x + 7.
         */
        private static void carveCaveEntrance(LimitedRegion region, int x, int z, int hubY) {
            int entryX = x + 6;
            int entryZ = z - 7;
            int outsideX = x + 11;
            int surfaceY = region.getHighestBlockYAt(outsideX, entryZ);
            // The mouth stays at least four blocks above the hub even where the surface is low.
            int mouthY = Math.max(hubY + 4, surfaceY - 3);
            carveRoom(region, entryX, mouthY, entryZ, 3, 2, 3);
            carveCaveTunnel(region, outsideX, surfaceY - 1, entryZ, x + 6, mouthY, entryZ);
            carveTunnelNetwork(region, new int[][] {{x + 6, mouthY, entryZ}, {x + 3, mouthY - 1, z - 9},
                {x, mouthY - 2, z - 11}, {x - 4, mouthY - 3, z - 10}, {x - 6, mouthY - 4, z - 7},
                {x - 5, mouthY - 5, z - 3}, {x - 2, mouthY - 6, z - 1}, {x, hubY + 1, z}});

            int faceX = x + 7;
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    // The arch is an elliptical ring in the y-z plane: values below 0.72 are
                    // cleared and 0.72..1.35 become rock, two in five stone and one each tuff,
                    // andesite and cobbled deepslate.
                    double arch = (dy * dy) / 16.0D + (dz * dz) / 25.0D;
                    if (arch > 1.35D) continue;
                    if (arch < 0.72D) {
                        set(region, faceX, mouthY + dy, entryZ + dz, Material.AIR);
                    } else {
                        long variation = DuneTerrain.mix64((faceX + dz) * 341873128712L
                            ^ (mouthY + dy) * 132897987541L ^ 0x4341564541524348L);
                        Material rock = switch (Math.floorMod(variation, 5)) {
                            case 0 -> Material.TUFF;
                            case 1 -> Material.ANDESITE;
                            case 2 -> Material.COBBLED_DEEPSLATE;
                            default -> Material.STONE;
                        };
                        set(region, faceX, mouthY + dy, entryZ + dz, rock);
                    }
                }
            }
        }

        /**
         * Carves a three-block-wide tube by stamping a 19-block cross at evenly spaced points from
         * a to b. It takes 1.5 steps per block of length, so a 4-block segment gets 6 steps plus
         * the start and leaves no gaps; max(1, steps) avoids 0/0 when both ends coincide.
         */
        private static void carveTunnel(LimitedRegion region, double ax, double ay, double az,
                                        double bx, double by, double bz) {
            int steps = (int) Math.ceil(Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay)
                + (bz - az) * (bz - az)) * 1.5D);
            for (int i = 0; i <= steps; i++) {
                double t = i / (double) Math.max(1, steps);
                int cx = (int) Math.round(ax + (bx - ax) * t);
                int cy = (int) Math.round(ay + (by - ay) * t);
                int cz = (int) Math.round(az + (bz - az) * t);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            if (dx * dx + dy * dy + dz * dz <= 2) set(region, cx + dx, cy + dy, cz + dz, Material.AIR);
                        }
                    }
                }
            }
        }

        private static void carveTunnelNetwork(LimitedRegion region, int[][] points) {
            // Joins consecutive points, so n points carve n - 1 segments, and the shared endpoints
            // make one continuous passage.
            for (int i = 1; i < points.length; i++) {
                int[] from = points[i - 1];
                int[] to = points[i];
                carveTunnel(region, from[0], from[1], from[2], to[0], to[1], to[2]);
            }
        }

        /**
         * Same walk as carveTunnel but stamping a radius-2 ball of 33 blocks, for the wider
         * surface passage.
         */
        private static void carveCaveTunnel(LimitedRegion region, double ax, double ay, double az,
                                            double bx, double by, double bz) {
            int steps = (int) Math.ceil(Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay)
                + (bz - az) * (bz - az)) * 1.5D);
            for (int i = 0; i <= steps; i++) {
                double t = i / (double) Math.max(1, steps);
                int cx = (int) Math.round(ax + (bx - ax) * t);
                int cy = (int) Math.round(ay + (by - ay) * t);
                int cz = (int) Math.round(az + (bz - az) * t);
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dy = -2; dy <= 2; dy++) {
                        for (int dz = -2; dz <= 2; dz++) {
                            if (dx * dx + dy * dy + dz * dz <= 4) set(region, cx + dx, cy + dy, cz + dz, Material.AIR);
                        }
                    }
                }
            }
        }

        /**
         * Lays a bed-like strip: polished andesite underneath, red carpet set on all three blocks
         * and then replaced with white at both ends, air above, and a barrel to the side.
         */
        private static void furnishSleepingHall(LimitedRegion region, int x, int y, int z) {
            for (int i = -1; i <= 1; i++) {
                set(region, x + i, y - 1, z, Material.POLISHED_ANDESITE);
                set(region, x + i, y, z, Material.RED_CARPET);
                set(region, x + i, y + 1, z, Material.AIR);
            }
            set(region, x - 1, y, z, Material.WHITE_CARPET);
            set(region, x + 1, y, z, Material.WHITE_CARPET);
            set(region, x - 2, y - 1, z + 2, Material.BARREL);
        }

        /**
         * Builds a kitchen row of furnace, smoker and crafting table on stone bricks, with a
         * cauldron on a barrel beside it.
         */
        private static void furnishKitchen(LimitedRegion region, int x, int y, int z) {
            set(region, x - 2, y - 1, z, Material.STONE_BRICKS);
            set(region, x - 2, y, z, Material.FURNACE);
            set(region, x - 1, y - 1, z, Material.STONE_BRICKS);
            set(region, x - 1, y, z, Material.SMOKER);
            set(region, x, y - 1, z, Material.STONE_BRICKS);
            set(region, x, y, z, Material.CRAFTING_TABLE);
            set(region, x + 2, y - 1, z + 1, Material.BARREL);
            set(region, x + 2, y, z + 1, Material.CAULDRON);
        }

        /**
         * Puts the cache chest on chiseled stone bricks, then tags it with the cache id. If set
         * dropped the chest block or the state is not a chest, nothing is tagged.
         */
        private void placePersonalChest(LimitedRegion region, int x, int y, int z, long cellX, long cellZ) {
            set(region, x, y - 1, z, Material.CHISELED_STONE_BRICKS);
            set(region, x, y, z, Material.CHEST);
            BlockState state = region.getBlockState(x, y, z);
            if (!(state instanceof Chest chest)) return;
            // The id is the hex form of the same hash that populate computes as h1 for this cell,
            // so it is fixed per sietch and matches the claim flags of a chest regenerated in the
            // same cell.
            String id = Long.toUnsignedString(DuneTerrain.mix64(cellX * -7046029254386353131L
                ^ cellZ * -4417276706812531889L ^ 0x534945544348L), 16);
            chest.setCustomName("Personal Sietch Cache");
            chest.getPersistentDataContainer().set(plugin.sietchLootIdKey, PersistentDataType.STRING, id);
            // A forced update without physics writes the name and persistent data back into the
            // region.
            chest.update(true, false);
        }

        private static void set(LimitedRegion region, int x, int y, int z, Material material) {
            // Every sietch write goes through here, so blocks outside the populator's region are
            // skipped instead of written.
            if (region.isInRegion(x, y, z)) region.setType(x, y, z, material);
        }
    }

    private static final class SpiceBlowPopulator extends BlockPopulator {
        private static final long SALT = 6003378856558480463L; // SPICEBLO, in UTF-8
        private final DuneTerrain plugin;

        private SpiceBlowPopulator(DuneTerrain plugin) {
            this.plugin = plugin;
        }

        /**
         * Places at most one spice-blow mound per grid cell (spacing at least 256, default 2000)
         * at a hashed anchor, using the sietch populator's scheme with different salts. The mound
         * is a 3x3 magma layer in place of the sand surface with one more magma block on its
         * centre: the shape findSpiceBlowCenter and inspectBlooms look for.
         */
        @Override
        public void populate(WorldInfo world, Random random, int chunkX, int chunkZ, LimitedRegion region) {
            if (!world.getName().equalsIgnoreCase("arrakis")) return;
            if (!plugin.getConfig().getBoolean("spice-blow.enabled", true)) return;
            int spacing = Math.max(256, plugin.getConfig().getInt("spice-blow.spacing", 2000));
            long centerX = chunkX * 16L + 8L;
            long centerZ = chunkZ * 16L + 8L;
            long cellX = Math.floorDiv(centerX, spacing);
            long cellZ = Math.floorDiv(centerZ, spacing);
            long h1 = DuneTerrain.mix64(cellX * -7046029254386353131L ^ cellZ * -4417276706812531889L ^ SALT);
            long h2 = DuneTerrain.mix64(cellZ * 1609587929392839161L ^ cellX * -8796714831421723037L
                ^ 0xACAFB6BCBABDB3B0L);
            long anchorX = cellX * spacing + 8 + Math.floorMod(h1, spacing - 16);
            long anchorZ = cellZ * spacing + 8 + Math.floorMod(h2, spacing - 16);
            if (Math.floorDiv(anchorX, 16) != chunkX || Math.floorDiv(anchorZ, 16) != chunkZ) return;

            int x = (int) anchorX;
            int z = (int) anchorZ;
            int y = region.getHighestBlockYAt(x, z);
            if (y < world.getMinHeight() + 2 || y + 2 >= world.getMaxHeight()) return;
            // The anchor's top block must be sand, so a column topped by rock or a tree gets no
            // mound.
            if (!region.isInRegion(x, y, z) || region.getType(x, y, z) != Material.SAND) return;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (region.isInRegion(x + dx, y, z + dz)) region.setType(x + dx, y, z + dz, Material.MAGMA_BLOCK);
                }
            }
            // The raised centre makes the mound's highest block magma over magma, which is what
            // inspectBlooms needs.
            if (region.isInRegion(x, y + 1, z)) region.setType(x, y + 1, z, Material.MAGMA_BLOCK);
        }
    }
}
