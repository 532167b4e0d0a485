// Stand-in for the DuneCore plug-in, which cannot be had here: it logs each Arrakis event announced to it.
package dunecore;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class DuneCore extends JavaPlugin {
    public void announceArrakisEvent(String type, Location location, String id) {
        getLogger().info("Arrakis event " + type + " at " + location + " (" + id + ")");
    }
}
