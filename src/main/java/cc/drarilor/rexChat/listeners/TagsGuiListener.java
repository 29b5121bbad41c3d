/*
 * Narrows inventory events down to the tag menu that TagsGuiService says a player has open. Every
 * click there is cancelled and its raw slot is passed on, and a close of that menu clears the
 * service's record for the player.
 */
package cc.drarilor.rexChat.listeners;

import cc.drarilor.rexChat.service.TagsGuiService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Hands clicks in and closes of the tag menu to TagsGuiService. Other inventories are left alone.
 */
public class TagsGuiListener implements Listener {
    private final TagsGuiService tagsGuiService;

    public TagsGuiListener(TagsGuiService tagsGuiService) {
        this.tagsGuiService = tagsGuiService;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || !tagsGuiService.isManaged(player, event.getInventory())) return;
        // No item may be taken out of the menu.
        event.setCancelled(true);
        // Raw slots count from 0 in the menu and go on through the player's own inventory below
        // it, so handleClick also gets numbers past the menu size.
        tagsGuiService.handleClick(player, event.getRawSlot());
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Reopening the menu closes the old one after the new one is recorded, so only the managed
        // inventory's close forgets the state.
        if (event.getPlayer() instanceof Player player && tagsGuiService.isManaged(player, event.getInventory())) {
            tagsGuiService.closeFor(player);
        }
    }
}
