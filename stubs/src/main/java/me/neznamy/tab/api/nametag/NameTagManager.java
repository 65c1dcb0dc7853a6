// Stand-in for TAB's NameTagManager (no registry serves it): only the members SurfEvents calls.
package me.neznamy.tab.api.nametag;

import me.neznamy.tab.api.TabPlayer;

public interface NameTagManager {
    void setPrefix(TabPlayer player, String prefix);
    String getOriginalPrefix(TabPlayer player);
}
