// Stand-in for the Bukkit API (no registry serves it): a plug-in main class with its config, data folder and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static Object[] pending;

    /** Commands from plugin.yml, by lower-case name; filled by the loader. */
    public final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File configFile;
    private final Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the loader right before it instantiates the main class. */
    public static synchronized void prepare(Server server, PluginDescriptionFile description, File dataFolder) {
        pending = new Object[]{server, description, dataFolder};
    }

    /**
     * Takes server, description and folder from the last prepare call and then clears them, so
     * each prepare serves exactly one construction; Bukkit instead gets these from its plugin
     * class loader and throws when the class is loaded any other way.
     */
    public JavaPlugin() {
        Object[] ctx = pending;
        if (ctx == null) throw new IllegalStateException("JavaPlugin created without JavaPlugin.prepare(...)");
        pending = null;
        server = (Server) ctx[0];
        description = (PluginDescriptionFile) ctx[1];
        dataFolder = (File) ctx[2];
        configFile = new File(dataFolder, "config.yml");
        logger = Logger.getLogger(description.getName());
    }

    @Override public final String getName() { return description.getName(); }
    @Override public final Server getServer() { return server; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public Logger getLogger() { return logger; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final boolean isEnabled() { return enabled; }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override public void onLoad() {}
    @Override public void onEnable() {}
    @Override public void onDisable() {}

    /**
     * Looks only in this plugin's own map, using the default locale to lower-case; Bukkit asks the
     * server and also tries the plugin-name-prefixed form of the command.
     */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        File out = new File(dataFolder, path);
        try (in) {
            // Returns silently here, whereas Bukkit logs a warning that the file already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    public InputStream getResource(String filename) {
        try {
            ClassLoader cl = getClass().getClassLoader();
            URL url = cl instanceof URLClassLoader u ? u.findResource(filename) : cl.getResource(filename);
            if (url == null) return null;
            URLConnection c = url.openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override public String toString() { return description.getFullName(); }
}
