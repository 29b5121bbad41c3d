// Stand-in for the server API's Bukkit (no registry here serves it): the static calls RexChat makes.
package org.bukkit;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static PluginManager pluginManager = new PluginManager();

    private Bukkit() {}

    /** The version of the stand-in server, in the server's own format. */
    public static String getBukkitVersion() {
        // Fixed in this stub; Bukkit reports the running server's version.
        return "1.20.4-R0.1-SNAPSHOT";
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Set by the console server when it starts. */
    public static void setPluginManager(PluginManager manager) {
        pluginManager = manager;
    }

    public static Inventory createInventory(HumanEntity owner, int size, String title) {
        return new Inventory(size, title);
    }
}
