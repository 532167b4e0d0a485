// Stand-in for Paper's org.bukkit.GameRule: a named world rule with a value type.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>();

    private GameRule() {
    }
}
