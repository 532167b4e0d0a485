// Stand-in for Paper's org.bukkit.Particle: the particle the plug-in spawns.
package org.bukkit;

public enum Particle { EXPLOSION }
