// Stand-in for TAB's ScoreboardManager (no registry serves it): only the members SurfEvents calls.
package me.neznamy.tab.api.scoreboard;

import me.neznamy.tab.api.TabPlayer;

public interface ScoreboardManager {
    boolean hasScoreboardVisible(TabPlayer player);
    void toggleScoreboard(TabPlayer player, boolean sendToggleMessage);
}
