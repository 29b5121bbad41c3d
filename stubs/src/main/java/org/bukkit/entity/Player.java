// Stand-in for the server API's Player (no registry here serves it): the members RexChat calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    /** A node granted true or false to the player, else its default from plugin.yml. */
    boolean hasPermission(String name);

    boolean isOp();

    void openInventory(Inventory inventory);

    void setItemOnCursor(ItemStack item);

    void updateInventory();
}
