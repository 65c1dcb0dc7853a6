// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.boss;

import java.util.List;
import org.bukkit.entity.Player;

public interface BossBar {
    void setTitle(String title);
    void setColor(BarColor color);
    void setStyle(BarStyle style);
    void addFlag(BarFlag flag);
    void removeFlag(BarFlag flag);
    void setProgress(double progress);
    void addPlayer(Player player);
    void removePlayer(Player player);
    void removeAll();
    List<Player> getPlayers();
    boolean isVisible();
    void setVisible(boolean visible);
}
