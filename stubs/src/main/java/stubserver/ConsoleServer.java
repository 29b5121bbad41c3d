// Stand-in for the Minecraft server, the host program (not rebuilt here): it loads one plugin, enables it
// with its data under plugins/<name>/, has PlaceholderAPI installed, and reads console lines that act as
// players and as the console. What a player or the console is sent is printed with whom it went to.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Console lines go through execute, which calls the plugin's command executors and tab completers
 * directly and hands menu clicks and closes to its listeners through the plugin manager; a player
 * who has joined stays in the map while offline, so PlaceholderAPI can still be filled for them.
 */
public class ConsoleServer {
    private static final String HELP = String.join("\n",
            "join <player> | quit <player> | op <player>",
            "perm <player> <node> [true|false]   grant a permission node, or set it to false",
            "as <player> /<command>   run a command as the player; /<command> alone runs it as the console",
            "tab <player> /<command>   tab-complete; end with a space to complete the next word",
            "menu <player> | click <player> <slot> | close <player>   the menu the player has open",
            "papi <player> <text>   fill PlaceholderAPI placeholders for a player, online or gone",
            "stop");

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, ConsolePlayer> players = new HashMap<>();
    private final CommandSender console;
    private final JavaPlugin plugin;

    /** Reads plugin.yml through the loader, creates the plugin's main class and enables it. */
    public ConsoleServer(ClassLoader loader, File pluginsFolder, PrintStream out) throws Exception {
        this.out = out;
        this.console = message -> out.println("[to console] " + message);
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        Bukkit.setPluginManager(pluginManager);
        pluginManager.addPlugin("PlaceholderAPI");
        pluginManager.addPlugin(description.getName());
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(pluginsFolder, description.getName()));
        plugin.onEnable();
        out.println("Enabled " + description.getName() + " " + description.getVersion());
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar server-stubs-1.0-server.jar <plugin.jar>");
            System.exit(2);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, ConsoleServer.class.getClassLoader());
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ConsoleServer server = new ConsoleServer(loader, new File("plugins"), out);
        out.println("Type help for the console's commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.execute(line);
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
        server.plugin.onDisable();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    /** Someone who has joined, online or gone. */
    public Player getPlayer(String name) {
        ConsolePlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " has never joined.");
        return player;
    }

    private ConsolePlayer online(String name) {
        ConsolePlayer player = (ConsolePlayer) getPlayer(name);
        if (!player.online) throw new IllegalArgumentException(name + " is not online.");
        return player;
    }

    /** Carries out one console line. */
    public void execute(String line) {
        String[] words = line.strip().split(" +", 3);
        try {
            switch (words[0]) {
                case "help" -> out.println(HELP);
                // Joining fires no PlayerJoinEvent and quitting no PlayerQuitEvent, unlike the
                // server.
                case "join" -> players.computeIfAbsent(words[1], ConsolePlayer::new).online = true;
                case "quit" -> online(words[1]).quit();
                case "op" -> online(words[1]).op = true;
                case "perm" -> {
                    String[] node = words[2].split(" +");
                    online(words[1]).permissions.put(node[0], node.length < 2 || Boolean.parseBoolean(node[1]));
                }
                case "as" -> run(online(words[1]), words[2]);
                case "tab" -> tab(online(words[1]), line.stripLeading().split(" +", 3)[2]);
                case "menu" -> printMenu(online(words[1]));
                case "click" -> click(online(words[1]), Integer.parseInt(words[2]));
                case "close" -> online(words[1]).closeInventory();
                case "papi" -> out.println("[papi] " + PlaceholderAPI.setPlaceholders(getPlayer(words[1]), words[2]));
                default -> {
                    if (line.strip().startsWith("/")) run(console, line.strip());
                    else out.println("Unknown console command. Type help.");
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            out.println("Missing words. Type help.");
        } catch (IllegalArgumentException e) {
            out.println(e.getMessage());
        }
    }

    private void run(CommandSender sender, String commandLine) {
        String[] words = commandLine.substring(1).split(" +");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        // The executor is called directly: unlike the server, the command's plugin.yml permission
        // is not tested and a false result sends no usage message.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tab(CommandSender sender, String commandLine) {
        // The word being typed counts even when empty, as after a trailing space.
        String[] words = commandLine.substring(1).split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        // With no completer this prints nothing; the server would try the executor when it is a
        // TabCompleter and, on a null list, offer player names.
        if (command == null || command.getTabCompleter() == null) {
            out.println("[tab] nothing");
            return;
        }
        out.println("[tab] " + command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)));
    }

    private void printMenu(ConsolePlayer player) {
        Inventory inventory = player.open;
        if (inventory == null) throw new IllegalArgumentException(player.name + " has no menu open.");
        out.println("[menu of " + player.name + "] " + inventory.getTitle() + " (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            out.println("  slot " + slot + ": " + item.getType() + " x" + item.getAmount() + " " + item.getItemMeta().getDisplayName()
                    + (item.getItemMeta().getLore() == null ? "" : " " + item.getItemMeta().getLore()));
        }
        if (player.cursor != null) out.println("  on the cursor: " + player.cursor.getType());
    }

    /** An uncancelled click takes the item out of the menu onto the cursor. */
    private void click(ConsolePlayer player, int slot) {
        Inventory inventory = player.open;
        if (inventory == null) throw new IllegalArgumentException(player.name + " has no menu open.");
        // Only the menu's slots can be clicked; the server also reports clicks in the player's own
        // inventory, at raw slots past the menu.
        if (slot < 0 || slot >= inventory.getSize()) throw new IllegalArgumentException("The menu has slots 0 to " + (inventory.getSize() - 1) + ".");
        InventoryClickEvent event = new InventoryClickEvent(player, inventory, slot);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.cursor = inventory.getItem(slot);
            inventory.setItem(slot, null);
        }
    }

    private final class ConsolePlayer implements Player {
        private final String name;
        private final UUID uuid;
        private final Map<String, Boolean> permissions = new HashMap<>();
        private boolean online = true;
        private boolean op;
        private Inventory open;
        private ItemStack cursor;

        ConsolePlayer(String name) {
            this.name = name;
            // Offline-mode servers derive the id from the name, so it stays the same across restarts.
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        void quit() {
            closeInventory();
            online = false;
        }

        void closeInventory() {
            if (open == null) return;
            Inventory closed = open;
            open = null;
            pluginManager.callEvent(new InventoryCloseEvent(this, closed));
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public Player getPlayer() {
            return online ? this : null;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[to " + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            Boolean granted = permissions.get(node);
            if (granted != null) return granted;
            String byDefault = plugin.getDescription().getPermissionDefault(node);
            if (byDefault == null) return op;
            return switch (byDefault.toLowerCase(Locale.ROOT)) {
                case "true" -> true;
                case "false" -> false;
                case "not op", "!op", "notop" -> !op;
                default -> op;
            };
        }

        @Override
        public boolean isOp() {
            return op;
        }

        /** Closes the inventory the player has open first, as the server does. */
        @Override
        public void openInventory(Inventory inventory) {
            // No InventoryOpenEvent is fired before the menu opens, as the server does.
            closeInventory();
            open = inventory;
        }

        @Override
        public void setItemOnCursor(ItemStack item) {
            cursor = item;
        }

        @Override
        public void updateInventory() {
            // Nothing to resend: the console shows the menu when asked.
        }
    }
}
