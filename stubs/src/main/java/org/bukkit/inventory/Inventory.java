// Stand-in for the server API's Inventory (no registry here serves it): a titled menu of item slots.
package org.bukkit.inventory;

/**
 * A concrete class here; Bukkit's Inventory is an interface.
 */
public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }
}
