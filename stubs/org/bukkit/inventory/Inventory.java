// Stand-in for Paper's org.bukkit.inventory.Inventory: numbered slots of item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        slots = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /** Fills similar stacks up to 64, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int slot = 0; slot < slots.length && amount > 0; slot++) {
                if (slots[slot] == null || !slots[slot].isSimilar(items[i])) continue;
                // Each stack is capped at 64 here, whatever the material; Paper's addItem stops at
                // the item's maximum stack size, such as 16 or 1.
                int moved = Math.min(amount, 64 - slots[slot].getAmount());
                if (moved > 0) {
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && amount > 0; slot++) {
                if (slots[slot] != null) continue;
                slots[slot] = items[i].clone();
                slots[slot].setAmount(Math.min(64, amount));
                amount -= slots[slot].getAmount();
            }
            if (amount > 0) {
                ItemStack left = items[i].clone();
                left.setAmount(amount);
                leftovers.put(i, left);
            }
        }
        return leftovers;
    }
}
