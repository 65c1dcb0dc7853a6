// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {
    Objective registerNewObjective(String name, Criteria criteria, String displayName);
    Team registerNewTeam(String name);
    Set<String> getEntries();
    void resetScores(String entry);
}
