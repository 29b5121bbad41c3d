package cc.drarilor.rexChat.utils;

import cc.drarilor.rexChat.RexChat;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class TagUtils {
    /**
     * Resolve tag for player with support for:
     * - per-player saved id under tags.<uuid>
     * - config-defined tags under tags.list / features.tags.list
     * - default tag under tags.default
     *
     * @param player player
     * @param plugin RexChat instance (must have getConfigManager and getDataManager)
     * @return tag string or empty
     */
    public static String getTagFor(Player player, RexChat plugin) {
        var cfg = plugin.getConfigManager().getConfig();
        // enabled toggle (support both tags.enabled and features.tags.enabled)
        boolean enabled = cfg.getBoolean("tags.enabled", cfg.getBoolean("features.tags.enabled", false));
        if (!enabled) return "";

        // 1) per-player saved (data file under tags.<uuid>)
        try {
            // A saved value takes precedence over the permission-based list and the default.
            String stored = plugin.getDataManager().getData().getString("tags." + player.getUniqueId(), null);
            if (stored != null) {
                // If stored is an id (like "youtuber" or "fanstudero") try to resolve to actual tag string
                return resolveStoredTagOrId(plugin, stored, player, cfg);
            }
        } catch (Throwable ignored) { }

        // 2) config-defined tags: tags.list OR features.tags.list (ordered by 'order')
        try {
            // The features.tags.list section is used only when tags.list is absent; the two are
            // never merged.
            ConfigurationSection list = cfg.getConfigurationSection("tags.list");
            if (list == null) list = cfg.getConfigurationSection("features.tags.list");
            if (list != null) {
                List<Map.Entry<String, ConfigurationSection>> entries = new ArrayList<>();
                for (String key : list.getKeys(false)) {
                    ConfigurationSection sec = list.getConfigurationSection(key);
                    if (sec == null) continue;
                    entries.add(new AbstractMap.SimpleEntry<>(key, sec));
                }
                // sort by 'order' if present
                entries.sort(Comparator.comparingInt(e -> e.getValue().getInt("order", Integer.MAX_VALUE)));
                for (Map.Entry<String, ConfigurationSection> e : entries) {
                    ConfigurationSection sec = e.getValue();
                    String perm = sec.getString("permission", "");
                    // A missing or empty permission makes the entry apply to every player.
                    boolean hasPerm = (perm == null || perm.isEmpty() || player.hasPermission(perm));
                    if (hasPerm) {
                        String tag = sec.getString("tag", "");
                        // An entry with an empty tag is skipped so a later entry can match.
                        if (tag != null && !tag.isEmpty()) {
                            return tag;
                        }
                    }
                }
            }
        } catch (Throwable ignored) { }

        // 3) fallback default tags.default OR features.tags.default
        String def = cfg.getString("tags.default", null);
        // An explicitly empty tags.default is kept, because only a missing key yields null.
        if (def == null) def = cfg.getString("features.tags.default", "");
        return def;
    }

    /**
     * If stored is an id (like "youtuber") or exact tag string, return the tag string.
     * If stored matches a list entry's id or tag, will return corresponding tag.
     * If not found, returns stored (assumed to be tag string).
     */
    private static String resolveStoredTagOrId(RexChat plugin, String stored, Player player, FileConfiguration cfg) {
        ConfigurationSection list = cfg.getConfigurationSection("tags.list");
        if (list == null) list = cfg.getConfigurationSection("features.tags.list");
        if (list == null) return stored;

        // If stored matches an id key exactly
        ConfigurationSection secById = list.getConfigurationSection(stored);
        if (secById != null) {
            // An id section without a 'tag' key yields the id itself.
            String tag = secById.getString("tag", stored);
            return tag != null ? tag : stored;
        }

        // If stored matches a tag value inside some section
        for (String key : list.getKeys(false)) {
            ConfigurationSection sec = list.getConfigurationSection(key);
            if (sec == null) continue;
            String tag = sec.getString("tag", "");
            if (tag != null && tag.equals(stored)) {
                // normalize stored to id for future
                try {
                    // Rewrites the saved tag text to its id, so later calls take the id lookup; if
                    // several entries share the tag, the first key in order wins.
                    plugin.getDataManager().getData().set("tags." + player.getUniqueId(), key);
                    plugin.getDataManager().saveData();
                } catch (Throwable ignored) { }
                return tag;
            }
        }

        // fallback: return stored as-is
        return stored;
    }
}
