// Stand-in for Paper's org.bukkit.event.inventory.InventoryDragEvent: a drag of items across an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent {
    private final InventoryView view;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view) {
        this.view = view;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public InventoryView getView() {
        return view;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only stores the flag; Bukkit's also sets the result to DENY.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
