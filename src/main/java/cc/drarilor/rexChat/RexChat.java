/*
 * Starts the plugin: it creates the config, data and menu objects once and binds a single
 * TagsCommand as both the executor and the tab completer of /tags. It also registers the menu
 * listener, and adds the placeholder expansion only when PlaceholderAPI is enabled. Other classes
 * reach these objects through the getters.
 */
package cc.drarilor.rexChat;

import cc.drarilor.rexChat.commands.chat.TagsCommand;
import cc.drarilor.rexChat.listeners.TagsGuiListener;
import cc.drarilor.rexChat.managers.ConfigManager;
import cc.drarilor.rexChat.managers.DataManager;
import cc.drarilor.rexChat.papi.RexChatExpansion;
import cc.drarilor.rexChat.service.TagsGuiService;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class RexChat extends JavaPlugin {
    private ConfigManager configManager;
    private DataManager dataManager;
    private TagsGuiService tagsGuiService;

    @Override
    public void onEnable() {
        // Created first, so config.yml exists on disk before the later objects are built.
        configManager = new ConfigManager(this);
        dataManager = new DataManager(this);
        tagsGuiService = new TagsGuiService(this);

        TagsCommand tagsCommand = new TagsCommand(this);
        // plugin.yml must declare tags, or getCommand gives null and setExecutor throws.
        PluginCommand command = getCommand("tags");
        command.setExecutor(tagsCommand);
        command.setTabCompleter(tagsCommand);
        Bukkit.getPluginManager().registerEvents(new TagsGuiListener(tagsGuiService), this);

        // PlaceholderAPI is a soft dependency: %rexchat_tag% exists only when it is installed.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new RexChatExpansion(this).register();
        }
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public TagsGuiService getTagsGuiService() {
        return tagsGuiService;
    }
}
