// Stand-in for Paper's org.bukkit.Material: the blocks and items the plug-in and its config.yml name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false), WATER(false), TORCH(false),
    ALLIUM(false), AZURE_BLUET(false), CORNFLOWER(false), DANDELION(false), OXEYE_DAISY(false), POPPY(false),
    BREAD(false), ORANGE_DYE(false), GOLDEN_HELMET(false), GOLDEN_CHESTPLATE(false), GOLDEN_LEGGINGS(false),
    GOLDEN_BOOTS(false),
    ANCIENT_DEBRIS, ANDESITE, BARREL, BASALT, BEDROCK, BLACKSTONE, CACTUS, CAULDRON, CHEST, CHISELED_STONE_BRICKS,
    COBBLED_DEEPSLATE, COBBLESTONE, CRAFTING_TABLE, DEEPSLATE, DIRT, FURNACE, GLOWSTONE, GRASS_BLOCK, JUNGLE_LEAVES,
    JUNGLE_LOG, MAGMA_BLOCK, MOSSY_COBBLESTONE, OAK_LEAVES, OAK_LOG, OAK_PLANKS, POLISHED_ANDESITE,
    POLISHED_BLACKSTONE, POWDER_SNOW, RED_CARPET, RED_SAND, SAND, SANDSTONE, SMOKER, SNOW_BLOCK, STONE,
    STONE_BRICKS, SUSPICIOUS_SAND, TUFF, WHITE_CARPET,
    COAL_ORE, IRON_ORE, GOLD_ORE, DIAMOND_ORE;

    private final boolean solid;

    Material() {
        this(true);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    /** The constant for a name in any case, or null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            // Unlike Bukkit, a minecraft: prefix is not stripped and other non-word characters are
            // kept, so such names give null.
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
