// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.scoreboard;

import org.bukkit.ChatColor;

public interface Team {
    void setColor(ChatColor color);
    void addEntry(String entry);
    boolean removeEntry(String entry);
}
