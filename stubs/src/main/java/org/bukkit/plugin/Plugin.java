// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents and adventure-platform-bukkit call.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    String getName();
    Server getServer();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    File getDataFolder();
    boolean isEnabled();
    void onLoad();
    void onEnable();
    void onDisable();
}
