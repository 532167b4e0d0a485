// Stand-in for Paper's org.bukkit.block.data.type.Leaves: leaf block data with its persistent flag.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class Leaves extends BlockData {
    private boolean persistent;

    public Leaves(Material material) {
        super(material);
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
