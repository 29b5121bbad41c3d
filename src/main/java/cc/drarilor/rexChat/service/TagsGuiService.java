/*
 * Shows a paged chest menu of chat tags read from the config's tag list and saves the one a player
 * picks to the plugin's data file. openFor builds the inventory, and renderContents fills it and
 * rebuilds the map from slot to tag id. handleClick reads that map, turns pages, then checks
 * cooldown, permission and the current choice before it saves and redraws through refreshFor. All
 * per-player state sits in four maps keyed by UUID. closeFor clears three of them but keeps
 * lastSelectAt, so a cooldown carries over when the menu is reopened.
 */
package cc.drarilor.rexChat.service;

import cc.drarilor.rexChat.RexChat;
import cc.drarilor.rexChat.utils.ColorUtils;
import cc.drarilor.rexChat.utils.MessageUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TagsGuiService {

    private final RexChat plugin;
    /**
     * Inventory shown to each player. isManaged compares against this exact instance, and isOpen
     * only checks that a key exists.
     */
    private final Map<UUID, Inventory> openInventories = new HashMap<>();
    /**
     * Per player, maps a slot index to the id of the tag drawn there on the last render. Each
     * render replaces it whole, so filler and paging slots have no entry.
     */
    private final Map<UUID, Map<Integer, String>> slotIdMap = new HashMap<>();
    /**
     * Time in milliseconds of the last successful selection. Refused or failed clicks never set
     * it, so they do not start a cooldown.
     */
    private final Map<UUID, Long> lastSelectAt = new HashMap<>();
    /**
     * Zero-based page per player. It is clamped into range on every render, so a stale value
     * cannot index past the tag list.
     */
    private final Map<UUID, Integer> pageIndex = new HashMap<>();

    public TagsGuiService(RexChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Does nothing when tags.gui.enabled is false. Each open starts on the first page.
     */
    public void openFor(Player player) {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        boolean enabled = cfg.getBoolean("tags.gui.enabled", true);
        if (!enabled) return;

        String title = translate(cfg.getString("tags.gui.title", "&6Select Tag"));
        // Rows are clamped to 1 to 6, giving 9 to 54 slots. For example, rows 8 becomes 6 (54
        // slots) and rows 0 becomes 1 (9 slots).
        int rows = Math.max(1, Math.min(6, cfg.getInt("tags.gui.rows", 3)));
        int size = rows * 9;

        Inventory inv = Bukkit.createInventory(player, size, title);
        // Must be set before renderContents, which reads and clamps this page.
        pageIndex.put(player.getUniqueId(), 0);
        renderContents(player, inv, size, cfg);

        openInventories.put(player.getUniqueId(), inv);
        player.openInventory(inv);
    }

    /**
     * Returns the fallback when the name matches no material. Any throwable from the lookup also
     * gives the fallback.
     */
    private Material getMaterial(String conf, Material fallback) {
        try {
            Material m = Material.matchMaterial(conf);
            return m != null ? m : fallback;
        } catch (Throwable t) {
            return fallback;
        }
    }

    /**
     * Tries the configured name, then the fallback name, and finally PAPER, so the filler item
     * always has some material.
     */
    private Material getMaterialCompat(String conf, String fallbackName) {
        try {
            Material m1 = Material.matchMaterial(conf);
            if (m1 != null) return m1;
        } catch (Throwable ignored) {}
        try {
            Material m2 = Material.matchMaterial(fallbackName);
            if (m2 != null) return m2;
        } catch (Throwable ignored) {}
        return Material.PAPER;
    }

    public boolean isManaged(Player player, Inventory inventory) {
        Inventory open = openInventories.get(player.getUniqueId());
        return open != null && open.equals(inventory);
    }

    public boolean isOpen(Player player) {
        return openInventories.containsKey(player.getUniqueId());
    }

    /**
     * Returns 0 when the player has no menu open. The paging slot math then gives negative slots
     * that no click can match.
     */
    public int getOpenSize(Player player) {
        Inventory inv = openInventories.get(player.getUniqueId());
        return inv != null ? inv.getSize() : 0;
    }

    /**
     * Checks run in a fixed order: paging buttons, cooldown, slot lookup, tag permission, current
     * choice, and only then the save.
     */
    public void handleClick(Player player, int rawSlot) {
        // Clears the cursor and resyncs the client so the clicked item does not stay in the
        // player's hand.
        try { player.setItemOnCursor(null); } catch (Throwable ignored) {}
        try { player.updateInventory(); } catch (Throwable ignored) {}

        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        Map<Integer, String> map = slotIdMap.get(player.getUniqueId());
        // No slot map means nothing was rendered for this player, or the menu was closed.
        if (map == null) return;

        // Pagination handling
        int size = getOpenSize(player);
        boolean pagination = cfg.getBoolean("tags.gui.pagination.enabled", true);
        int rows = Math.max(1, Math.min(6, cfg.getInt("tags.gui.rows", 3)));
        // The bottom row is reserved for paging only when pagination is on and there are at least
        // 2 rows.
        int reserved = pagination && rows >= 2 ? 9 : 0;
        // For 27 slots, Previous is slot 18, Next is slot 26 and the indicator is slot 22.
        int lastRowStart = size - 9;
        int prevSlot = lastRowStart;           // far left on bottom row
        int nextSlot = size - 1;               // far right on bottom row
        int indicatorSlot = lastRowStart + 4;  // center of bottom row

        if (reserved == 9 && size >= 9) {
            if (rawSlot == prevSlot) {
                int page = pageIndex.getOrDefault(player.getUniqueId(), 0);
                // On the first page Previous does nothing. It still returns, so the click is never
                // read as a tag choice.
                if (page > 0) {
                    pageIndex.put(player.getUniqueId(), page - 1);
                    refreshFor(player);
                }
                return;
            }
            if (rawSlot == nextSlot) {
                int itemsPerPage = size - reserved;
                // For 40 tags and 27 slots there are 18 per page, so ceil(40/18) = 3 pages. Next
                // moves from page 0 to 1 to 2 and then stops.
                int totalPages = Math.max(1, (int) Math.ceil((double) getAllTagsSorted().size() / Math.max(1, itemsPerPage)));
                int page = pageIndex.getOrDefault(player.getUniqueId(), 0);
                if (page < totalPages - 1) {
                    pageIndex.put(player.getUniqueId(), page + 1);
                    refreshFor(player);
                }
                return;
            }
            if (rawSlot == indicatorSlot) {
                // Center slot is informational only
                return;
            }
        }

        // Cooldown handling
        String bypassPerm = cfg.getString("tags.gui.cooldown.bypass-permission", "rexchat.bypass");
        int cdSeconds = Math.max(0, cfg.getInt("tags.gui.cooldown.seconds", 3));
        // The cooldown applies when seconds is above 0 and the player lacks the bypass permission.
        // If that permission is null or empty, no one bypasses. The check runs before the slot
        // lookup, so a click on an empty slot during cooldown also shows the message.
        if (cdSeconds > 0 && (bypassPerm == null || bypassPerm.isEmpty() || !player.hasPermission(bypassPerm))) {
            long now = System.currentTimeMillis();
            Long last = lastSelectAt.get(player.getUniqueId());
            if (last != null) {
                long remainingMs = cdSeconds * 1000L - (now - last);
                if (remainingMs > 0) {
                    // Rounds up to whole seconds, never below 1. With a 3 s cooldown and 1200 ms
                    // elapsed, 1800 ms remain, and (1800+999)/1000 = 2.
                    long remainSec = Math.max(1, (remainingMs + 999) / 1000);
                    String msg = cfg.getString("messages.tags.select.cooldown", "%rc_prefix%&ePlease wait &c{seconds}s &ebefore selecting another tag.");
                    send(player, msg.replace("{seconds}", String.valueOf(remainSec)));
                    return;
                }
            }
        }

        String id = map.get(rawSlot);
        if (id == null) return;
        // The tag is read again from the config by id. A tag removed since the render returns null
        // and the click is ignored.
        TagEntry entry = getTagById(id);
        if (entry == null) return;

        // A null or empty permission lets anyone use the tag.
        boolean canUse = entry.permission == null || entry.permission.isEmpty() || player.hasPermission(entry.permission);
        if (!canUse) {
            String msg = cfg.getString("messages.tags.select.no-permission", "%rc_prefix%&cYou lack permission for this tag.");
            send(player, msg);
            return;
        }

        // Check if player already has this tag selected
        String current = plugin.getDataManager().getData().getString("tags." + player.getUniqueId(), null);
        // The stored value counts as a match whether it holds the tag's id or its display text.
        boolean isAlreadySelected = current != null && (current.equals(entry.id) || current.equals(entry.tag));
        if (isAlreadySelected) {
            String msg = cfg.getString("messages.tags.select.already-selected", "%rc_prefix%&eYou already have this tag selected.");
            send(player, msg);
            return;
        }

        // Store selection
        plugin.getDataManager().getData().set("tags." + player.getUniqueId(), entry.id);
        plugin.getDataManager().saveData();

        String msg = cfg.getString("messages.tags.select.success", "%rc_prefix%&aSelected tag: &f{tag}")
                .replace("{tag}", entry.tag);
        send(player, msg);
        // The timestamp is set only here, after the success message, so only real changes start
        // the cooldown.
        lastSelectAt.put(player.getUniqueId(), System.currentTimeMillis());
        // Redraws so the selected status moves to the new tag.
        refreshFor(player);
    }

    /**
     * Drops the inventory, slot map and page for the player. lastSelectAt is kept.
     */
    public void closeFor(Player player) {
        openInventories.remove(player.getUniqueId());
        slotIdMap.remove(player.getUniqueId());
        pageIndex.remove(player.getUniqueId());
        try { player.setItemOnCursor(null); } catch (Throwable ignored) {}
        try { player.updateInventory(); } catch (Throwable ignored) {}
    }

    /**
     * Does nothing when no menu is open. Otherwise it clamps the page to the current tag count
     * first, so a shrunken list lands on its last page.
     */
    public void refreshFor(Player player) {
        Inventory inv = openInventories.get(player.getUniqueId());
        if (inv == null) return;
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        int size = inv.getSize();
        int rows = Math.max(1, Math.min(6, cfg.getInt("tags.gui.rows", 3)));
        boolean pagination = cfg.getBoolean("tags.gui.pagination.enabled", true);
        int reserved = pagination && rows >= 2 ? 9 : 0; // reserve only when space allows
        int itemsPerPage = Math.max(1, size - reserved);
        int totalPages = Math.max(1, (int) Math.ceil((double) getAllTagsSorted().size() / itemsPerPage));
        int page = pageIndex.getOrDefault(player.getUniqueId(), 0);
        if (page < 0) page = 0;
        if (page >= totalPages) page = totalPages - 1;
        pageIndex.put(player.getUniqueId(), page);

        // renderContents repeats the same clamp, so both must use the same paging rules.
        renderContents(player, inv, size, cfg);
        try { player.updateInventory(); } catch (Throwable ignored) {}
    }

    /**
     * Clears or fills every slot, then places the current page's tags from slot 0 upward. The
     * paging row is drawn over the bottom row, and the slot map is replaced at the end.
     */
    private void renderContents(Player player, Inventory inv, int size, FileConfiguration cfg) {
        // Fill background first
        if (cfg.getBoolean("tags.gui.fill.enabled", false)) {
            // The default filler name depends on the server version, since the pane material names
            // differ before and after 1.13.
            String defaultName = MessageUtils.isMinecraftVersionAtLeast(1, 13) ? "GRAY_STAINED_GLASS_PANE" : "STAINED_GLASS_PANE";
            Material fillMat = getMaterialCompat(cfg.getString("tags.gui.fill.material", defaultName), defaultName);
            ItemStack filler = new ItemStack(fillMat);
            ItemMeta fm = filler.getItemMeta();
            if (fm != null) {
                String fillName = cfg.getString("tags.gui.fill.name", "&7");
                applyName(fm, fillName);
                List<String> lore = cfg.getStringList("tags.gui.fill.lore");
                if (lore != null && !lore.isEmpty()) applyLore(fm, lore);
                filler.setItemMeta(fm);
            }
            for (int i = 0; i < size; i++) inv.setItem(i, filler);
        } else {
            for (int i = 0; i < size; i++) inv.setItem(i, null);
        }

        // Render tags
        List<TagEntry> tags = getAllTagsSorted();
        Map<Integer, String> slots = new HashMap<>();
        String selected = plugin.getDataManager().getData().getString("tags." + player.getUniqueId(), null);

        boolean pagination = cfg.getBoolean("tags.gui.pagination.enabled", true);
        int rows = Math.max(1, Math.min(6, cfg.getInt("tags.gui.rows", 3)));
        int reserved = pagination && rows >= 2 ? 9 : 0;
        int itemsPerPage = size - reserved;
        // With a reserved row there are at least 18 slots, so items per page stays positive. This
        // branch only matters if reservation leaves nothing.
        if (itemsPerPage < 1) itemsPerPage = size;
        int totalPages = Math.max(1, (int) Math.ceil((double) tags.size() / Math.max(1, itemsPerPage)));
        int page = pageIndex.getOrDefault(player.getUniqueId(), 0);
        if (page < 0) page = 0;
        if (page >= totalPages) page = totalPages - 1;
        pageIndex.put(player.getUniqueId(), page);

        // With page 1, 18 per page and 40 tags, indices 18 to 35 are drawn into slots 0 to 17.
        int startIndex = page * itemsPerPage;
        int endIndex = Math.min(tags.size(), startIndex + itemsPerPage);

        int slot = 0;
        // Slots count up from 0. Because itemsPerPage leaves out the reserved row, tags never
        // reach the paging buttons.
        for (int i = startIndex; i < endIndex; i++) {
            TagEntry t = tags.get(i);
            boolean canUse = t.permission == null || t.permission.isEmpty() || player.hasPermission(t.permission);
            boolean isSelected = selected != null && (selected.equals(t.id) || selected.equals(t.tag));

            // Per-state materials from config
            Material mat;
            // For the material, locked wins over selected.
            if (!canUse) {
                mat = getMaterial(cfg.getString("tags.gui.item.material.locked", "NAME_TAG"), Material.NAME_TAG);
            } else if (isSelected) {
                mat = getMaterial(cfg.getString("tags.gui.item.material.selected", "NAME_TAG"), Material.NAME_TAG);
            } else {
                mat = getMaterial(cfg.getString("tags.gui.item.material.available", "NAME_TAG"), Material.NAME_TAG);
            }

            ItemStack item = new ItemStack(mat, 1);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                String nameTpl = cfg.getString("tags.gui.item.name", "&e{id} &7=> {tag}");
                String name = nameTpl.replace("{id}", t.id).replace("{tag}", t.tag);
                applyName(meta, name);

                List<String> loreTpl = cfg.getStringList("tags.gui.item.lore");
                if (loreTpl == null || loreTpl.isEmpty()) {
                    // Used when the config gives no lore lines.
                    loreTpl = Arrays.asList("&7{desc}", "&7Status: {status}");
                }
                String status;
                // For the status text, selected wins over locked. A player who still holds a tag
                // they lack permission for sees the locked material with the selected status.
                if (isSelected) {
                    status = cfg.getString("tags.gui.status.selected", "&aSelected");
                } else if (canUse) {
                    status = cfg.getString("tags.gui.status.available", "&7Available");
                } else {
                    status = cfg.getString("tags.gui.status.locked", "&cNo permission");
                }
                List<String> loreBuilt = new ArrayList<>();
                for (String line : loreTpl) {
                    loreBuilt.add(line.replace("{desc}", t.description == null ? "" : t.description)
                            .replace("{status}", status));
                }
                applyLore(meta, loreBuilt);
                item.setItemMeta(meta);
            }
            inv.setItem(slot, item);
            // Only tag slots go into the map, which is how handleClick tells tag slots from other
            // slots.
            slots.put(slot, t.id);
            slot++;
        }

        // Reserved equals 9 only when there are at least 2 rows, so the bottom row never overlaps
        // the first tag row.
        if (reserved == 9) {
            int lastRowStart = size - 9;
            int prevSlot = lastRowStart;
            int nextSlot = size - 1;
            int indicatorSlot = lastRowStart + 4;

            // Prev button
            Material prevMat = getMaterial(cfg.getString("tags.gui.pagination.prev.material", "ARROW"), Material.ARROW);
            ItemStack prev = new ItemStack(prevMat, 1);
            ItemMeta pm = prev.getItemMeta();
            if (pm != null) {
                applyName(pm, cfg.getString("tags.gui.pagination.prev.name", "&ePrevious"));
                prev.setItemMeta(pm);
            }
            inv.setItem(prevSlot, prev);

            // Next button
            Material nextMat = getMaterial(cfg.getString("tags.gui.pagination.next.material", "ARROW"), Material.ARROW);
            ItemStack next = new ItemStack(nextMat, 1);
            ItemMeta nm = next.getItemMeta();
            if (nm != null) {
                applyName(nm, cfg.getString("tags.gui.pagination.next.name", "&eNext"));
                next.setItemMeta(nm);
            }
            inv.setItem(nextSlot, next);

            // Indicator
            Material indMat = getMaterial(cfg.getString("tags.gui.pagination.indicator.material", "PAPER"), Material.PAPER);
            ItemStack indicator = new ItemStack(indMat, 1);
            ItemMeta im = indicator.getItemMeta();
            if (im != null) {
                // Page numbers are shown starting from 1. For example, internal page 0 of 3 shows
                // as 1/3.
                String name = cfg.getString("tags.gui.pagination.indicator.name", "&7Page &f{page}&7/&f{pages}")
                        .replace("{page}", String.valueOf(page + 1))
                        .replace("{pages}", String.valueOf(totalPages));
                applyName(im, name);
                List<String> loreTpl = cfg.getStringList("tags.gui.pagination.indicator.lore");
                if (loreTpl != null && !loreTpl.isEmpty()) {
                    List<String> loreBuilt = new ArrayList<>();
                    for (String l : loreTpl) {
                        loreBuilt.add(l.replace("{page}", String.valueOf(page + 1))
                                .replace("{pages}", String.valueOf(totalPages)));
                    }
                    applyLore(im, loreBuilt);
                }
                indicator.setItemMeta(im);
            }
            inv.setItem(indicatorSlot, indicator);
        }

        // The new map replaces the old one only after every slot has been drawn.
        slotIdMap.put(player.getUniqueId(), slots);
    }

    /**
     * A null message is skipped. %rc_prefix% is replaced with messages.prefix, which defaults to
     * empty.
     */
    private void send(Player player, String message) {
        if (message == null) return;
        String prefix = plugin.getConfigManager().getConfig().getString("messages.prefix", "");
        message = message.replace("%rc_prefix%", prefix);
        MessageUtils.sendMessage(player, message);
    }

    /**
     * Only '&' codes are translated here, so the menu title uses legacy colors and not ColorUtils
     * parsing.
     */
    private String translate(String s) {
        if (s == null) return "";
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    /**
     * Looks up displayName(Component) on the runtime class of the meta by reflection. If that
     * fails, it serializes to a section-sign string. If parsing itself throws, it falls back to
     * plain '&' translation.
     */
    private void applyName(ItemMeta meta, String text) {
        if (meta == null) return;
        try {
            Component comp = ColorUtils.parseComponent(text);
            try {
                // Prefer displayName(Component) when available
                Method m = meta.getClass().getMethod("displayName", Component.class);
                m.invoke(meta, comp);
                return;
            } catch (Throwable ignored) { /* older API: Bukkit.setDisplayName expects legacy */ }
            // Fallback: serialize to legacy string (strip RGB on legacy versions)
            String legacy = LegacyComponentSerializer.legacySection().serialize(comp);
            if (MessageUtils.isLegacy()) {
                // Strips the §x form followed by six §-prefixed hex digits, which legacy versions
                // cannot show, so those spans lose their color.
                legacy = legacy.replaceAll("§x(§[0-9a-fA-F]){6}", "");
            }
            meta.setDisplayName(legacy);
        } catch (Throwable t) {
            // Absolute fallback: translate with ChatColor
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', text));
        }
    }

    /**
     * An empty or null list returns without touching the existing lore. The same
     * reflection-then-legacy fallback chain as applyName is used.
     */
    private void applyLore(ItemMeta meta, List<String> lines) {
        if (meta == null || lines == null || lines.isEmpty()) return;
        try {
            List<Component> comps = new ArrayList<>();
            for (String s : lines) comps.add(ColorUtils.parseComponent(s));
            try {
                Method m = meta.getClass().getMethod("lore", List.class);
                m.invoke(meta, comps);
                return;
            } catch (Throwable ignored) {
                // Fallback to legacy lore list
                List<String> legacy = new ArrayList<>();
                for (Component c : comps) {
                    String s = LegacyComponentSerializer.legacySection().serialize(c);
                    if (MessageUtils.isLegacy()) s = s.replaceAll("§x(§[0-9a-fA-F]){6}", "");
                    legacy.add(s);
                }
                meta.setLore(legacy);
            }
        } catch (Throwable t) {
            List<String> legacy = new ArrayList<>();
            for (String s : lines) legacy.add(ChatColor.translateAlternateColorCodes('&', s));
            meta.setLore(legacy);
        }
    }

    /**
     * Immutable snapshot of one tag's config section, rebuilt from the config on every lookup.
     */
    private static class TagEntry {
        final String id;
        final String tag;
        final String description;
        final String permission;
        final int order;

        TagEntry(String id, String tag, String description, String permission, int order) {
            this.id = id;
            this.tag = tag;
            this.description = description;
            this.permission = permission;
            this.order = order;
        }

        /**
         * Missing keys default to empty strings, and order defaults to 1000, which places
         * unordered tags after any with a smaller order.
         */
        static TagEntry fromSection(String id, ConfigurationSection sec) {
            String tag = sec.getString("tag", "");
            String desc = sec.getString("description", "");
            String perm = sec.getString("permission", "");
            int order = sec.getInt("order", 1000);
            return new TagEntry(id, tag, desc, perm, order);
        }
    }

    /**
     * Looks in tags.list first and then features.tags.list. Returns null if neither exists or the
     * id is not a sub-section.
     */
    private TagEntry getTagById(String id) {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        ConfigurationSection sec = cfg.getConfigurationSection("tags.list");
        if (sec == null) sec = cfg.getConfigurationSection("features.tags.list");
        if (sec == null) return null;
        ConfigurationSection sub = sec.getConfigurationSection(id);
        if (sub == null) return null;
        return TagEntry.fromSection(id, sub);
    }

    /**
     * Reads the direct children of the list section and skips any key that is not a section.
     * List.sort is stable, so tags with equal order keep the key order given by getKeys.
     */
    private List<TagEntry> getAllTagsSorted() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        ConfigurationSection sec = cfg.getConfigurationSection("tags.list");
        if (sec == null) sec = cfg.getConfigurationSection("features.tags.list");
        List<TagEntry> result = new ArrayList<>();
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                ConfigurationSection sub = sec.getConfigurationSection(key);
                if (sub != null) {
                    result.add(TagEntry.fromSection(key, sub));
                }
            }
        }
        result.sort(Comparator.comparingInt(a -> a.order));
        return result;
    }
}
