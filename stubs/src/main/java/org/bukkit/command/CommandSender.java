// Stand-in for the server API's CommandSender (no registry here serves it): a player or the console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
