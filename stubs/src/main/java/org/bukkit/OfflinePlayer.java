// Stand-in for the server API's OfflinePlayer (no registry here serves it): a player who may be gone.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** The online player, or null once they have left. */
    Player getPlayer();
}
