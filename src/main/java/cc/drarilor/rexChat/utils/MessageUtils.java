/*
 * Helpers for sending &-coded messages and for reading the running server's Minecraft version from
 * Bukkit's version string.
 */
package cc.drarilor.rexChat.utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class MessageUtils {
    /**
     * Sends the message with its &amp; colour codes turned into colours.
     */
    public static void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    /**
     * Compares with the server's Minecraft version, read from a version such as
     * "1.20.4-R0.1-SNAPSHOT".
     */
    public static boolean isMinecraftVersionAtLeast(int major, int minor) {
        // For "1.20.4-R0.1-SNAPSHOT" the text before the first dash is "1.20.4", which gives parts
        // 1, 20 and 4; the patch number is ignored.
        String[] parts = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
        int serverMajor = Integer.parseInt(parts[0]);
        int serverMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        // Major is compared first: on 1.20, asking for 1.16 compares 20 >= 16 and gives true,
        // while asking for 2.0 gives false.
        return serverMajor > major || (serverMajor == major && serverMinor >= minor);
    }

    /**
     * True on servers before 1.16, whose clients cannot show hex colours.
     */
    public static boolean isLegacy() {
        return !isMinecraftVersionAtLeast(1, 16);
    }
}
