/*
 * Starts a server with the small spacings, finds the single sietch chest in the arrakis world, and
 * drives the personal cache through simulated Bukkit events. open adds a player next to the chest
 * and fires a right click, which must be cancelled and leave the player with a cache view. Tests
 * then fire click, drag and close events and check inventory contents, dropped items and chat
 * messages. All tests share one server and one chest, and each uses a fresh player, because a
 * player who has claimed the cache is refused on the next click.
 */
package com.example.duneterrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Opening and using the personal cache of the sietch generated in the first 256 x 256 blocks. */
class CacheTest {
    @TempDir
    static Path folder;
    static Server server;
    static Block chest;

    @BeforeAll
    static void start() throws Exception {
        // With no bukkit.yml, only the arrakis world is created.
        server = ArrakisTest.start(folder, null);
        // ArrakisTest asserts that exactly one chest exists with these spacings, so the first one
        // found is the sietch cache.
        chest = ArrakisTest.scan(server.getWorld("arrakis")).get(Material.CHEST).get(0);
    }

    /**
     * Fires the interaction through the plugin manager and returns the event, so callers can see
     * whether it was cancelled.
     */
    static PlayerInteractEvent click(Player player, Action action, Block block, EquipmentSlot hand) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, block, hand);
        server.getPluginManager().callEvent(event);
        return event;
    }

    static InventoryView open(String name) {
        // The player stands one block along z from the chest.
        Player player = server.addPlayer(name, ArrakisTest.at(chest, 0, 0, 1).getLocation());
        // The click is cancelled, and the view the player ends up with is the cache built for that
        // player, not the chest block's own inventory.
        assertTrue(click(player, Action.RIGHT_CLICK_BLOCK, chest, EquipmentSlot.HAND).isCancelled());
        return player.getOpenInventory();
    }

    /**
     * Adds up stack sizes of the given type across all slots, skipping empty slots, which hold
     * null.
     */
    private static int amount(Inventory inventory, Material type) {
        return Arrays.stream(inventory.getContents()).filter(Objects::nonNull).filter(item -> item.getType() == type)
            .mapToInt(ItemStack::getAmount).sum();
    }

    @Test
    void eachPlayerOpensTheirOwnFullCache() {
        InventoryView first = open("chani");
        InventoryView second = open("jessica");
        // Two players get two separate inventory objects, so what one takes does not empty the
        // other's cache.
        assertNotSame(first.getTopInventory(), second.getTopInventory());
        for (InventoryView view : List.of(first, second)) {
            Inventory cache = view.getTopInventory();
            assertEquals(27, cache.getSize());
            assertTrue(cache.getTitle().endsWith("Sietch Cache"));
            // The first four slots hold 64 + 64 + 64 + 58 = 250 spice, the same total the close
            // test expects in the player's inventory.
            assertEquals(List.of(64, 64, 64, 58), Arrays.stream(cache.getContents()).limit(4).map(ItemStack::getAmount).toList());
            ItemMeta spice = cache.getItem(3).getItemMeta();
            assertEquals(Material.ORANGE_DYE, cache.getItem(3).getType());
            assertTrue(spice.getDisplayName().endsWith("Melange Spice"));
            // The spice is marked by the dunerealms:item key with the value "spice", not only by
            // its dye type and name.
            assertEquals("spice", spice.getPersistentDataContainer().get(new NamespacedKey("dunerealms", "item"), PersistentDataType.STRING));
            List<Material> gold = List.of(Material.GOLDEN_HELMET, Material.GOLDEN_CHESTPLATE, Material.GOLDEN_LEGGINGS, Material.GOLDEN_BOOTS);
            // Slots 4 to 7 hold golden armour from helmet to boots, each with Protection II and
            // Unbreaking II.
            for (int slot = 4; slot < 8; slot++) {
                assertEquals(gold.get(slot - 4), cache.getItem(slot).getType());
                assertEquals(Map.of(Enchantment.PROTECTION, 2, Enchantment.UNBREAKING, 2), cache.getItem(slot).getItemMeta().getEnchants());
            }
            assertEquals(32, amount(cache, Material.OAK_PLANKS));
            assertEquals(16, amount(cache, Material.BREAD));
            assertEquals("\u00a76This personal cache contains supplies for you.", ((Player) view.getPlayer()).getMessages().get(0));
        }
    }

    @Test
    void otherChestsHandsAndActionsAreLeftAlone() {
        Player player = server.addPlayer("gurney", chest.getLocation());
        // A plain chest is set directly above the sietch chest without physics, so it is a chest
        // that the plugin did not generate.
        Block plain = ArrakisTest.at(chest, 0, 1, 0);
        plain.setType(Material.CHEST, false);
        // An ordinary chest, the off hand and a left click are each left uncancelled, and none of
        // them opens a view.
        assertFalse(click(player, Action.RIGHT_CLICK_BLOCK, plain, EquipmentSlot.HAND).isCancelled());
        assertFalse(click(player, Action.RIGHT_CLICK_BLOCK, chest, EquipmentSlot.OFF_HAND).isCancelled());
        assertFalse(click(player, Action.LEFT_CLICK_BLOCK, chest, EquipmentSlot.HAND).isCancelled());
        assertNull(player.getOpenInventory());
    }

    @Test
    void takingAndClosingHandOverTheCacheOnce() {
        InventoryView view = open("duncan");
        Player player = (Player) view.getPlayer();
        // Clicking top slot 0 targets the first 64-spice stack.
        InventoryClickEvent take = new InventoryClickEvent(view, view.getTopInventory(), 0);
        server.getPluginManager().callEvent(take);
        // The click is cancelled, yet the stack leaves the cache and reaches the player. The
        // plugin moves the items itself instead of letting the normal click do it.
        assertTrue(take.isCancelled());
        assertNull(view.getTopInventory().getItem(0));
        assertEquals(64, amount(player.getInventory(), Material.ORANGE_DYE));
        // Clicks in the player's own inventory pass through.
        InventoryClickEvent own = new InventoryClickEvent(view, view.getBottomInventory(), 0);
        server.getPluginManager().callEvent(own);
        assertFalse(own.isCancelled());
        // Any drag over the cache view is refused.
        InventoryDragEvent drag = new InventoryDragEvent(view);
        server.getPluginManager().callEvent(drag);
        assertTrue(drag.isCancelled());

        // The drop count is taken before closing, so only drops caused by the close are compared.
        int dropped = chest.getWorld().getDroppedItems().size();
        player.closeInventory();
        // Closing hands over everything left: 250 spice in total including the stack taken
        // earlier, plus the bread. Because it all fit, nothing was dropped.
        assertEquals(250, amount(player.getInventory(), Material.ORANGE_DYE));
        assertEquals(16, amount(player.getInventory(), Material.BREAD));
        assertEquals(dropped, chest.getWorld().getDroppedItems().size());
        player.getMessages().clear();
        assertTrue(click(player, Action.RIGHT_CLICK_BLOCK, chest, EquipmentSlot.HAND).isCancelled());
        assertNull(player.getOpenInventory());
        assertEquals(List.of("\u00a7eYou have already claimed this sietch cache."), player.getMessages());
    }

    @Test
    void aFullInventoryTakesPartAndTheRestIsDroppedOnClose() {
        InventoryView view = open("thufir");
        Player player = (Player) view.getPlayer();
        // Slots 1 to 35 are filled with full stone stacks, so only slot 0 has any room.
        for (int slot = 1; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        ItemStack spice = view.getTopInventory().getItem(0).clone();
        spice.setAmount(24);
        // A matching 24-spice stack in slot 0 can take only 40 more, so 64 - 40 = 24 stay in the
        // cache.
        player.getInventory().setItem(0, spice);
        server.getPluginManager().callEvent(new InventoryClickEvent(view, view.getTopInventory(), 0));
        assertEquals(64, player.getInventory().getItem(0).getAmount());
        assertEquals(24, view.getTopInventory().getItem(0).getAmount());
        // Message 0 is the one sent on opening, so the partial-take notice is message 1.
        assertTrue(player.getMessages().get(1).endsWith("Your inventory only had room for part of that stack."));
        int dropped = chest.getWorld().getDroppedItems().size();
        player.closeInventory();
        // Closing with a full inventory drops what does not fit as 10 new item entities at the
        // world.
        assertEquals(10, chest.getWorld().getDroppedItems().size() - dropped);
    }
}
