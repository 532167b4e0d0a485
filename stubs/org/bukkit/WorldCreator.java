// Stand-in for Paper's org.bukkit.WorldCreator: the name, environment, generator and biome provider of a new world.
package org.bukkit;

import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;

/**
 * Carries no seed here, unlike Bukkit; the world takes its seed from its name instead.
 */
public class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private ChunkGenerator generator;
    private BiomeProvider biomeProvider;

    public WorldCreator(String name) {
        this.name = name;
    }

    public WorldCreator environment(World.Environment environment) {
        this.environment = environment;
        return this;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    public WorldCreator biomeProvider(BiomeProvider biomeProvider) {
        this.biomeProvider = biomeProvider;
        return this;
    }

    public String name() {
        return name;
    }

    public World.Environment environment() {
        return environment;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    public BiomeProvider biomeProvider() {
        return biomeProvider;
    }
}
