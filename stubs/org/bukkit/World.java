// Stand-in for Paper's org.bukkit.World: chunks generated on first use by the world's generator and populators, its players, drops, rules, time and spawn.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;

public class World implements WorldInfo {
    public enum Environment { NORMAL }

    private final Server server;
    private final String name;
    private final UUID uid;
    private final ChunkGenerator generator;
    private final BiomeProvider biomeProvider;
    private final List<BlockPopulator> populators;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final List<ItemStack> droppedItems = new ArrayList<>();
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private long time;
    private Location spawn;

    World(Server server, WorldCreator creator) {
        this.server = server;
        name = creator.name();
        uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        generator = creator.generator();
        BiomeProvider provider = creator.biomeProvider();
        biomeProvider = provider != null || generator == null ? provider : generator.getDefaultBiomeProvider(this);
        populators = generator == null ? List.of() : generator.getDefaultPopulators(this);
        spawn = new Location(this, 0.5, 100, 0.5);
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    /**
     * Derived from the name-based UID, so a world name always gives the same seed; Bukkit takes
     * the creator's seed or a random one.
     */
    public long getSeed() {
        return uid.getMostSignificantBits();
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public Biome getBiome(int x, int y, int z) {
        // Without a provider every position is PLAINS here, where Bukkit gives the vanilla biome.
        return biomeProvider == null ? Biome.PLAINS : biomeProvider.getBiome(this, x, y, z);
    }

    /** The chunk object, generated or not. */
    public Chunk getChunkAt(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(((long) chunkX << 32) ^ (chunkZ & 0xffffffffL), key -> new Chunk(this, chunkX, chunkZ));
    }

    /** The chunk with its generator's noise, not yet populated: what a LimitedRegion writes into. */
    public Chunk generatedChunk(int chunkX, int chunkZ) {
        Chunk chunk = getChunkAt(chunkX, chunkZ);
        if (!chunk.generated) {
            chunk.generated = true;
            if (generator != null) generator.generateNoise(this, random(chunkX, chunkZ), chunkX, chunkZ, chunk);
        }
        return chunk;
    }

    /** The chunk generated, populated with the 16 blocks around it and loaded, calling ChunkLoadEvent the first time. */
    public Chunk loadedChunk(int chunkX, int chunkZ) {
        Chunk chunk = generatedChunk(chunkX, chunkZ);
        if (chunk.loaded) return chunk;
        chunk.loaded = true;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) generatedChunk(chunkX + dx, chunkZ + dz);
        }
        for (BlockPopulator populator : populators) {
            populator.populate(this, random(chunkX, chunkZ), chunkX, chunkZ, new LimitedRegion(this, chunkX, chunkZ));
        }
        server.getPluginManager().callEvent(new ChunkLoadEvent(chunk));
        return chunk;
    }

    private Random random(int chunkX, int chunkZ) {
        return new Random(getSeed() ^ chunkX * 341873128712L ^ chunkZ * 132897987541L);
    }

    public Chunk[] getLoadedChunks() {
        return chunks.values().stream().filter(Chunk::isLoaded).toArray(Chunk[]::new);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return loadedChunk(x >> 4, z >> 4).getType(x & 15, y, z & 15);
    }

    public void setType(int x, int y, int z, Material material) {
        loadedChunk(x >> 4, z >> 4).setBlock(x & 15, y, z & 15, material);
    }

    public int getHighestBlockYAt(int x, int z) {
        return loadedChunk(x >> 4, z >> 4).getHighestBlockYAt(x & 15, z & 15);
    }

    /**
     * Only prints a line; Bukkit sends the sound to nearby players.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + name + "] sound " + sound + " at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        System.out.println("[" + name + "] particle " + particle + " x" + count + " at " + location);
    }

    /**
     * The live list, which Server.addPlayer adds to; Bukkit returns a copy.
     */
    public List<Player> getPlayers() {
        return players;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item);
        System.out.println("[" + name + "] dropped " + item + " at " + location);
    }

    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
        // Always true here, where Bukkit returns false for a rejected value.
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        // An unset rule gives null here, where Bukkit gives the rule's default value.
        return (T) gameRules.get(rule);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public boolean setSpawnLocation(Location location) {
        spawn = location;
        return true;
    }

    public Location getSpawnLocation() {
        return spawn;
    }
}
