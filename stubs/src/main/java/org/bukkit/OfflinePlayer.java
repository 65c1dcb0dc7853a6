// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();
    boolean isOnline();
    Player getPlayer();
}
