// Stand-in for Paper's org.bukkit.event.block.Action: what a player did with a click.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_BLOCK, LEFT_CLICK_BLOCK }
