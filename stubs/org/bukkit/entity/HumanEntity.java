// Stand-in for Paper's org.bukkit.entity.HumanEntity: an entity with an inventory that can have another one open above it.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class HumanEntity extends Entity {
    private final Inventory inventory = new Inventory(36, "Inventory");
    private InventoryView openView;

    public HumanEntity(Location location) {
        super(location);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Opens the inventory above the entity's own, closing the view open before. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(this, top, inventory);
        return openView;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Closes the open view and calls InventoryCloseEvent for it. */
    public void closeInventory() {
        if (openView == null) return;
        InventoryView view = openView;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }
}
