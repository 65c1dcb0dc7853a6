// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.scoreboard;

public interface Objective {
    DisplaySlot getDisplaySlot();
    void setDisplaySlot(DisplaySlot slot);
    Score getScore(String entry);
}
