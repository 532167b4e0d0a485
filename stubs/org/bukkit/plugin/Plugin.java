// Stand-in for Paper's org.bukkit.plugin.Plugin: a loaded plug-in with a name that is enabled or not.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
