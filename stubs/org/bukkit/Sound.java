// Stand-in for Paper's org.bukkit.Sound: the sound the plug-in plays.
package org.bukkit;

public enum Sound { ENTITY_GENERIC_EXPLODE }
