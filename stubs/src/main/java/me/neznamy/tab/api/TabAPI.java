// Stand-in for TAB's API entry point (no registry serves it): only the members SurfEvents calls.
package me.neznamy.tab.api;

import java.util.UUID;
import me.neznamy.tab.api.nametag.NameTagManager;
import me.neznamy.tab.api.scoreboard.ScoreboardManager;

public abstract class TabAPI {
    private static TabAPI instance;

    public static TabAPI getInstance() { return instance; }
    public static void setInstance(TabAPI api) { instance = api; }

    public abstract TabPlayer getPlayer(UUID id);
    public abstract NameTagManager getNameTagManager();
    public abstract ScoreboardManager getScoreboardManager();
}
