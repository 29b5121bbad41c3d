/*
 * Loads data.yml once at construction and keeps it in memory. Callers change the shared object
 * from getData and must call saveData for their changes to reach the file.
 */
package cc.drarilor.rexChat.managers;

import cc.drarilor.rexChat.RexChat;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * data.yml in the plugin's folder. It holds each player's selected tag under tags.&lt;uuid&gt;.
 */
public class DataManager {
    private final RexChat plugin;
    private final File file;
    private final FileConfiguration data;

    public DataManager(RexChat plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getData() {
        return data;
    }

    public void saveData() {
        try {
            data.save(file);
        } catch (IOException e) {
            // Failures are only logged, so callers never learn that the file was not written.
            plugin.getLogger().warning("Could not save data.yml: " + e.getMessage());
        }
    }
}
