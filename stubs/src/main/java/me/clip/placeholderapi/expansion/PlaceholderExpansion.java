// Stand-in for PlaceholderAPI's PlaceholderExpansion (no registry serves it): only what SurfEventsExpansion uses.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }
    public boolean canRegister() { return true; }

    public boolean register() {
        return canRegister() && PlaceholderAPI.registerExpansion(this);
    }
    public boolean unregister() { return PlaceholderAPI.unregisterExpansion(this); }

    public String onRequest(OfflinePlayer player, String params) {
        Player online = player instanceof Player ? (Player) player : player == null ? null : player.getPlayer();
        return onPlaceholderRequest(online, params);
    }
    public String onPlaceholderRequest(Player player, String params) { return null; }
}
