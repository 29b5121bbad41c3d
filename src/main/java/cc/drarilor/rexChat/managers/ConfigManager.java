/*
 * Gives every caller the plugin's one loaded configuration, so a value set anywhere is seen by
 * all; saveDefaultConfig leaves an existing config.yml untouched.
 */
package cc.drarilor.rexChat.managers;

import cc.drarilor.rexChat.RexChat;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The plugin's own config.yml, written on first start. Changes made through getConfig() are kept
 * by the plugin's saveConfig().
 */
public class ConfigManager {
    private final RexChat plugin;

    public ConfigManager(RexChat plugin) {
        this.plugin = plugin;
        plugin.saveDefaultConfig();
    }

    public FileConfiguration getConfig() {
        return plugin.getConfig();
    }
}
