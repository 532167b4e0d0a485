// Stand-in for Paper's org.bukkit.block.Biome: the biomes the plug-in and its config.yml name.
package org.bukkit.block;

public enum Biome { DESERT, PLAINS, BADLANDS, SWAMP, SNOWY_PLAINS }
