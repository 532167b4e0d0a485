// Stand-in for the DuneEss economy plug-in, which cannot be had here: a plug-in whose config.yml (currency.spice-price) is read from its data folder.
package duneess;

import org.bukkit.plugin.java.JavaPlugin;

public class DuneEss extends JavaPlugin {
}
