/*
 * Adds a PlaceholderAPI expansion with the identifier "rexchat" that answers only the "tag"
 * parameter with the player's chat tag. resolveTag tries the stored selection first, by id and
 * then by matching tag text, which it rewrites to the id. Next it takes the first tag by order
 * that the online player has permission for, and last the configured default. It reads the same
 * config sections and "tags.<uuid>" data keys as the tags command and returns "" when the feature
 * is off.
 */
package cc.drarilor.rexChat.papi;

import cc.drarilor.rexChat.RexChat;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class RexChatExpansion extends PlaceholderExpansion {

    private final RexChat plugin;

    public RexChatExpansion(RexChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "rexchat";
    }

    @Override
    public @NotNull String getAuthor() {
        // Authors come from the plugin description; an empty list or any failure yields a fixed
        // name, so the @NotNull return always holds.
        try {
            List<String> authors = plugin.getDescription().getAuthors();
            if (authors == null || authors.isEmpty()) {
                return "ExampleAuthor";
            }
            return String.join(", ", authors);
        } catch (Throwable ignored) {
            return "ExampleAuthor";
        }
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Keep registration across /papi reload
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (params == null) return null;

        // %rexchat_tag%
        if (params.equalsIgnoreCase("tag")) {
            return resolveTag(player);
        }

        return null; // not handled
    }

    private String resolveTag(OfflinePlayer offline) {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();

        // Feature gate
        boolean enabled = cfg.getBoolean("tags.enabled", cfg.getBoolean("features.tags.enabled", false));
        // An empty string rather than null, so the placeholder is replaced by nothing while the
        // feature is off.
        if (!enabled) return "";

        // tags.default wins over features.tags.default, and an empty string is used when neither
        // is set.
        final String defaultTag = cfg.getString("tags.default", cfg.getString("features.tags.default", ""));

        // 1) If player has a saved selected tag, resolve to actual tag text
        try {
            // With no player, both the selection and permission steps are skipped and the default
            // is returned.
            UUID uuid = offline != null ? offline.getUniqueId() : null;
            if (uuid != null) {
                String stored = plugin.getDataManager().getData().getString("tags." + uuid, null);
                // Any saved value ends the lookup here, so the permission order and default are
                // never used for a player with a selection.
                if (stored != null) {
                    // Try tags.list first
                    ConfigurationSection list = cfg.getConfigurationSection("tags.list");
                    if (list == null) {
                        list = cfg.getConfigurationSection("features.tags.list");
                    }
                    if (list != null) {
                        ConfigurationSection secById = list.getConfigurationSection(stored);
                        if (secById != null) {
                            // An id entry without tag text falls back to the stored value itself.
                            String tag = secById.getString("tag", stored);
                            return tag != null ? tag : stored;
                        }
                        // Legacy: stored might be the actual tag text
                        for (String key : list.getKeys(false)) {
                            ConfigurationSection sec = list.getConfigurationSection(key);
                            if (sec == null) continue;
                            String tagText = sec.getString("tag", "");
                            if (tagText != null && tagText.equals(stored)) {
                                // Migrate to id-based storage
                                try {
                                    // Rewriting the value to the key makes the next lookup hit the
                                    // id branch; if saving fails, the text is still returned.
                                    plugin.getDataManager().getData().set("tags." + uuid, key);
                                    plugin.getDataManager().saveData();
                                } catch (Throwable ignored) {}
                                return tagText;
                            }
                        }
                        // A value that matches no id or text, such as a deleted tag, is shown as
                        // the raw stored string.
                        return stored;
                    }
                    return stored;
                }
            }
        } catch (Throwable ignored) {}

        // 2) Otherwise, choose by permission & order from config
        try {
            ConfigurationSection list = cfg.getConfigurationSection("tags.list");
            if (list == null) {
                list = cfg.getConfigurationSection("features.tags.list");
            }
            if (list != null && offline != null) {
                // getPlayer returns null for offline players, so permission-based choice only
                // works while they are online.
                Player p = offline.getPlayer();
                if (p != null) {
                    // Sort keys by optional 'order' numeric; missing order defaults to 1000
                    List<Map.Entry<String, ConfigurationSection>> entries = new ArrayList<>();
                    for (String key : list.getKeys(false)) {
                        ConfigurationSection sec = list.getConfigurationSection(key);
                        if (sec != null) {
                            entries.add(new AbstractMap.SimpleEntry<>(key, sec));
                        }
                    }
                    // Orders 5, missing and 2 are tried as 2, 5, 1000; entries with empty tag text
                    // are skipped, and the first permitted one is returned.
                    entries.sort(Comparator.comparingInt(e -> e.getValue().getInt("order", 1000)));
                    for (Map.Entry<String, ConfigurationSection> e : entries) {
                        String perm = e.getValue().getString("permission", "");
                        String tag = e.getValue().getString("tag", "");
                        if (tag == null || tag.isEmpty()) continue;
                        if (perm == null || perm.isEmpty() || p.hasPermission(perm)) {
                            return tag;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        // 3) Fallback to default
        return defaultTag != null ? defaultTag : "";
    }
}
