// Stand-in for Paper's org.bukkit.enchantments.Enchantment: the enchantments the plug-in applies.
package org.bukkit.enchantments;

public enum Enchantment { PROTECTION, UNBREAKING }
