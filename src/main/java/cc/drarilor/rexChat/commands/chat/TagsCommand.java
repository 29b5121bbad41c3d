/*
 * Handles the tags command: it checks the feature switch, that the sender is a player and the base
 * permission, then acts on the first argument to open the menu, print the tag list, clear or set
 * the player's selection, or let admins append a new tag definition. Definitions are read from the
 * config section tags.list, or from features.tags.list when tags.list is absent, and selections
 * are kept in the data store under "tags.<uuid>" and saved right after each change. TagEntry holds
 * one definition, built by getTagById for a single lookup and by getAllTagsSorted for the list and
 * tab completion. Messages come from config keys with built-in defaults and mostly go through
 * send, which fills in %rc_prefix%.
 */
package cc.drarilor.rexChat.commands.chat;

import cc.drarilor.rexChat.RexChat;
import cc.drarilor.rexChat.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TagsCommand implements CommandExecutor, TabCompleter {
    private final RexChat plugin;

    public TagsCommand(RexChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        // Feature gate
        if (!cfg.getBoolean("tags.enabled", cfg.getBoolean("features.tags.enabled", false))) {
            String msg = cfg.getString("messages.tags.disabled", "%rc_prefix%&eTags feature is currently disabled.");
            send(sender, msg);
            return true;
        }
        // Selections are stored per player UUID, so console and other senders stop here.
        if (!(sender instanceof Player player)) {
            String msg = cfg.getString("messages.tags.only-player", "%rc_prefix%&cOnly players can use this command.");
            send(sender, msg);
            return true;
        }
        // Operators pass even without the rexchat.tags node.
        if (!player.hasPermission("rexchat.tags") && !player.isOp()) {
            String msg = cfg.getString("messages.no-permission", "%rc_prefix%&cYou do not have permission.");
            send(sender, msg);
            return true;
        }

        if (args.length == 0) {
            // The menu is used when tags.gui.enabled is true or unset; only an explicit false
            // falls back to the chat list.
            if (cfg.getBoolean("tags.gui.enabled", true)) {
                plugin.getTagsGuiService().openFor(player);
            } else {
                showTagList(player);
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("gui")) {
            plugin.getTagsGuiService().openFor(player);
            return true;
        }

        if (args[0].equalsIgnoreCase("clear")) {
            // Clear selection
            plugin.getDataManager().getData().set("tags." + player.getUniqueId(), null);
            plugin.getDataManager().saveData();
            String msg = cfg.getString("messages.tags.clear.success", "%rc_prefix%&aYour tag has been cleared.");
            send(sender, msg);
            return true;
        }

        if (args[0].equalsIgnoreCase("set")) {
            if (args.length < 2) {
                // The default usage text embeds the label actually typed, so an alias shows up in
                // the hint.
                String msg = cfg.getString("messages.tags.set.usage", "%rc_prefix%&eUsage: /" + label + " set <id>");
                send(sender, msg);
                return true;
            }
            // Ids are lower-cased before lookup, matching create, which also stores lower-case
            // ids; "/tags set VIP" finds the entry "vip".
            String id = args[1].toLowerCase(Locale.ROOT);
            TagEntry entry = getTagById(id);
            if (entry == null) {
                String msg = cfg.getString("messages.tags.not-found", "%rc_prefix%&cTag not found.");
                send(sender, msg);
                return true;
            }
            // A missing or empty permission means the tag is open to everyone, the same rule the
            // list, tab completion and placeholder use.
            if (entry.permission != null && !entry.permission.isEmpty() && !player.hasPermission(entry.permission)) {
                String msg = cfg.getString("messages.tags.select.no-permission", "%rc_prefix%&cYou lack permission for this tag.");
                send(sender, msg);
                return true;
            }
            // Save selection (stores the id, as the menu does)
            plugin.getDataManager().getData().set("tags." + player.getUniqueId(), entry.id);
            // showTagList and the placeholder also accept the tag text that older data may hold.
            plugin.getDataManager().saveData();
            String msg = cfg.getString("messages.tags.select.success", "%rc_prefix%&aSelected tag: &f{tag}").replace("{tag}", entry.tag);
            send(sender, msg);
            return true;
        }

        // Admin: create a new tag definition
        if (args[0].equalsIgnoreCase("create")) {
            // This right is separate from rexchat.tags: any one of op, rexchat.admin or
            // rexchat.tags.admin is enough.
            boolean isAdmin = player.isOp() || player.hasPermission("rexchat.admin") || player.hasPermission("rexchat.tags.admin");
            if (!isAdmin) {
                String msg = cfg.getString("messages.no-permission", "%rc_prefix%&cYou do not have permission.");
                send(sender, msg);
                return true;
            }
            // Needs the subcommand, an id and at least one word of tag text.
            if (args.length < 3) {
                String msg = cfg.getString("messages.tags.create.usage", "%rc_prefix%&eUsage: /" + label + " create <id> <tag>");
                send(sender, msg);
                return true;
            }
            String id = args[1].toLowerCase(Locale.ROOT);
            // The check runs after lower-casing, so "VIP_1" passes as "vip_1", while "a.b" or a
            // 33-character id is refused.
            if (!id.matches("[a-z0-9_-]{1,32}")) {
                String msg = cfg.getString("messages.tags.create.invalid-id", "%rc_prefix%&cInvalid id. Use a-z, 0-9, - or _ (max 32).");
                send(sender, msg);
                return true;
            }
            // Every argument after the id is joined with single spaces, so "create vip &6[VIP]
            // Gold" stores "&6[VIP] Gold".
            String tagStr = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            if (tagStr.trim().isEmpty()) {
                String msg = cfg.getString("messages.tags.create.invalid-tag", "%rc_prefix%&cTag cannot be empty.");
                send(sender, msg);
                return true;
            }
            // New tags go into the list that the readers use: tags.list, else features.tags.list,
            // else a new tags.list.
            ConfigurationSection list = cfg.getConfigurationSection("tags.list");
            if (list == null) list = cfg.getConfigurationSection("features.tags.list");
            if (list == null) list = cfg.createSection("tags.list");
            // An existing id is refused, so its permission and description are not wiped.
            if (list.getConfigurationSection(id) != null) {
                String msg = cfg.getString("messages.tags.create.exists", "%rc_prefix%&cA tag with that id already exists.");
                send(sender, msg);
                return true;
            }

            // Compute next order as max(existing)+1
            int maxOrder = 0;
            for (String key : list.getKeys(false)) {
                ConfigurationSection s = list.getConfigurationSection(key);
                if (s != null) {
                    maxOrder = Math.max(maxOrder, s.getInt("order", 0));
                }
            }
            int nextOrder = maxOrder + 1;

            // Write new tag
            list.set(id + ".order", nextOrder);
            list.set(id + ".tag", tagStr);
            // Empty description and permission make the new tag selectable by everyone until the
            // config is edited.
            list.set(id + ".description", "");
            list.set(id + ".permission", "");
            plugin.saveConfig();

            String msg = cfg.getString("messages.tags.create.success", "%rc_prefix%&aCreated tag &f{id} &7=> {tag}")
                    .replace("{id}", id)
                    .replace("{tag}", tagStr);
            send(sender, msg);
            return true;
        }

        // Unknown subcommand: open GUI if enabled; otherwise list
        if (cfg.getBoolean("tags.gui.enabled", true)) {
            plugin.getTagsGuiService().openFor(player);
        } else {
            showTagList(player);
        }
        return true;
    }

    /**
     * Prints the header, one line per tag in order, then the footer; item and footer lines go
     * straight to MessageUtils, so %rc_prefix% in them is not replaced.
     */
    private void showTagList(Player player) {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        String header = cfg.getString("messages.tags.list.header", "%rc_prefix%&7Available tags:");
        send(player, header);
        List<TagEntry> tags = getAllTagsSorted();
        // A null result means nothing is selected, so no line gets the selected marker.
        String selected = plugin.getDataManager().getData().getString("tags." + player.getUniqueId(), null);
        for (TagEntry t : tags) {
            boolean canUse = t.permission == null || t.permission.isEmpty() || player.hasPermission(t.permission);
            // The selected marker wins over the permission marker, and a selection matches either
            // the id or the stored tag text.
            String status = (selected != null && (selected.equals(t.id) || selected.equals(t.tag))) ? "&a(selected)" : (canUse ? "" : "&c(no permission)");
            String line = cfg.getString("messages.tags.list.item", "&7- &f{id} &7=> {tag} &8- &7{desc} {status}")
                    .replace("{id}", t.id)
                    .replace("{tag}", t.tag)
                    .replace("{desc}", t.description == null ? "" : t.description)
                    .replace("{status}", status);
            MessageUtils.sendMessage(player, line);
        }
        String footer = cfg.getString("messages.tags.list.footer", "&7Use &f/tags set <id> &7to select.");
        MessageUtils.sendMessage(player, footer);
    }

    /**
     * Only the first existing section is searched: when tags.list exists, an id that lives only
     * under features.tags.list returns null, as does an id that is not a child section.
     */
    private TagEntry getTagById(String id) {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        // Try tags.list first
        ConfigurationSection sec = cfg.getConfigurationSection("tags.list");
        if (sec == null) {
            // Fall back to features.tags.list
            sec = cfg.getConfigurationSection("features.tags.list");
        }
        if (sec == null) return null;
        ConfigurationSection sub = sec.getConfigurationSection(id);
        if (sub == null) return null;
        return TagEntry.fromSection(id, sub);
    }

    /**
     * Builds entries from the same section choice as getTagById; with neither section present the
     * result is an empty list.
     */
    private List<TagEntry> getAllTagsSorted() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        ConfigurationSection sec = cfg.getConfigurationSection("tags.list");
        if (sec == null) sec = cfg.getConfigurationSection("features.tags.list");
        List<TagEntry> result = new ArrayList<>();
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                ConfigurationSection sub = sec.getConfigurationSection(key);
                if (sub != null) result.add(TagEntry.fromSection(key, sub));
            }
        }
        // List.sort is stable, so equal orders keep config key order; orders 3, missing (1000) and
        // 1 come out as 1, 3, 1000.
        result.sort(Comparator.comparingInt(a -> a.order));
        return result;
    }

    private void send(CommandSender sender, String message) {
        // A null message is dropped silently.
        if (message == null) return;
        // Support %rc_prefix% placeholder
        String prefix = plugin.getConfigManager().getConfig().getString("messages.prefix", "");
        message = message.replace("%rc_prefix%", prefix);
        MessageUtils.sendMessage(sender, message);
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        // Non-players get no suggestions, matching onCommand's player-only rule.
        if (!(sender instanceof Player player)) return Collections.emptyList();
        if (args.length == 1) {
            // The full subcommand list is returned whatever partial text has been typed.
            return Arrays.asList("gui", "set", "clear", "create");
        }
        // Only ids the player may select are offered, in tag order.
        if (args.length == 2 && "set".equalsIgnoreCase(args[0])) {
            List<String> ids = new ArrayList<>();
            for (TagEntry t : getAllTagsSorted()) {
                if (t.permission == null || t.permission.isEmpty() || player.hasPermission(t.permission)) {
                    ids.add(t.id);
                }
            }
            return ids;
        }
        if (args.length == 2 && "create".equalsIgnoreCase(args[0])) {
            // Suggest placeholder token
            return Collections.singletonList("<id>");
        }
        return Collections.emptyList();
    }

    /**
     * Fixed snapshot of one tag definition; fromSection turns missing text fields into empty
     * strings and a missing order into 1000.
     */
    private static class TagEntry {
        final String id; final String tag; final String description; final String permission; final int order;
        TagEntry(String id, String tag, String description, String permission, int order) {
            this.id = id; this.tag = tag; this.description = description; this.permission = permission; this.order = order;
        }
        static TagEntry fromSection(String id, ConfigurationSection sec) {
            String tag = sec.getString("tag", "");
            String desc = sec.getString("description", "");
            String perm = sec.getString("permission", "");
            int order = sec.getInt("order", 1000);
            return new TagEntry(id, tag, desc, perm, order);
        }
    }
}
