// Stand-in server (no Minecraft server is available): implements org.bukkit.Server for the members SurfEvents and adventure call.
package standin;

import java.io.File;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import me.clip.placeholderapi.PlaceholderAPI;
import me.neznamy.tab.api.TabAPI;
import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.*;

/**
 * Holds worlds, players, plug-ins, scheduler and services in one instance that boot installs as
 * the Bukkit singleton. Time moves only when tick is called; each tick waits for async tasks, runs
 * due sync tasks and world ticks, then prints changed sidebars through show and out.
 */
public class StandinServer implements Server {
    private static StandinServer instance;
    public static StandinServer get() { return instance; }

    public final Map<String, StandinWorld> worlds = new LinkedHashMap<>();
    public final Map<UUID, StandinPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<UUID, StandinPlayer> known = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    public volatile long currentTick;
    public int nextEntityId = 1;
    public final Logger logger = Logger.getLogger("Server");
    public final StandinPluginManager pluginManager = new StandinPluginManager(this);
    public final StandinScheduler scheduler = new StandinScheduler(this);
    public final StandinServicesManager services = new StandinServicesManager();
    public final StandinConsoleSender console = new StandinConsoleSender(this);
    public final StandinScoreboard.Manager scoreboards = new StandinScoreboard.Manager();
    public final List<StandinBossBar> bossBars = new CopyOnWriteArrayList<>();
    /** Permission node and its message per command, from plugin.yml. */
    public final Map<PluginCommand, String[]> commandPerms = new HashMap<>();
    public final Map<UUID, String> shownSidebar = new HashMap<>();
    public File workDir = new File(".");
    public JavaPlugin plugin;
    public Thread mainThread = Thread.currentThread();

    /** Boots a server: worlds, stand-in plug-ins (names as for --plugins), then the plug-in (jar or classes folder; null = none). */
    public static StandinServer boot(File workDir, List<String> plugins, File pluginJarOrClassesDir) {
        LogFormat.install();
        if (instance != null && !instance.shutDown) instance.shutdown(); // a test JVM may boot several servers
        StandinServer s = new StandinServer();
        s.workDir = workDir;
        try {
            // Bukkit.setServer throws when a server is already set, so the static field is cleared
            // first to let one JVM boot several servers.
            var f = Bukkit.class.getDeclaredField("server");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        Bukkit.setServer(s);
        instance = s;
        HandlerList.unregisterAll();
        TabAPI.setInstance(null);
        PlaceholderAPI.getRegisteredExpansions().clear();
        Perms.defaults.clear();
        s.worlds.put("world", new StandinWorld("world"));
        for (String p : plugins) if (!p.isBlank()) StandinPlugins.register(s, p.trim());
        if (pluginJarOrClassesDir != null) s.plugin = PluginLoader.load(s, pluginJarOrClassesDir);
        s.scheduler.awaitAsync(); // what onEnable started in the background is done before the first line runs
        return s;
    }

    /** Runs n ticks on the calling thread: due tasks, then each world's tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.awaitAsync();
            currentTick++;
            scheduler.runDue(currentTick);
            for (StandinWorld w : new ArrayList<>(worlds.values())) w.tick();
            flush();
        }
    }

    public boolean shutDown;

    public void shutdown() {
        if (shutDown) return;
        shutDown = true;
        scheduler.awaitAsync();
        for (var p : pluginManager.plugins()) {
            if (p instanceof JavaPlugin jp && jp.isEnabled()) {
                jp.getLogger().info("Disabling " + jp.getDescription().getFullName());
                try { jp.setEnabled(false); } catch (Throwable t) { logger.log(java.util.logging.Level.SEVERE, "Error disabling " + jp.getName(), t); }
            }
            scheduler.cancelTasks(p);
            HandlerList.unregisterAll(p);
            closeAudiences(p);
        }
        scheduler.shutdown();
    }

    /** Drops adventure-platform-bukkit's cached audiences of a plug-in (kept per plug-in name for the JVM's life otherwise). */
    private static void closeAudiences(org.bukkit.plugin.Plugin p) {
        try {
            ClassLoader cl = p.getClass().getClassLoader();
            Class<?> ba = Class.forName("net.kyori.adventure.platform.bukkit.BukkitAudiences", true, cl);
            Object a = ba.getMethod("create", org.bukkit.plugin.Plugin.class).invoke(null, p);
            Class.forName("net.kyori.adventure.platform.AudienceProvider", true, cl).getMethod("close").invoke(a);
        } catch (ReflectiveOperationException | LinkageError ignored) { // no adventure in this plug-in
        }
    }

    public void out(String line) {
        synchronized (output) {
            System.out.println(line);
            output.add(line);
        }
    }

    public void show(StandinPlayer p, String text) {
        if (text == null) return;
        for (String l : ChatColor.stripColor(text).split("\n", -1)) out("[" + p.getName() + "] " + l);
    }

    /** Shows each online player's sidebar if it changed since last shown. */
    public void flush() {
        for (StandinPlayer p : new ArrayList<>(players.values())) {
            Scoreboard b = p.getScoreboard();
            String side = b instanceof StandinScoreboard sb ? sb.sidebar() : null;
            String last = shownSidebar.get(p.getUniqueId());
            if (!Objects.equals(side, last)) {
                shownSidebar.put(p.getUniqueId(), side);
                show(p, side == null ? "sidebar: (none)" : side);
            }
        }
    }

    public StandinPlayer player(String name) {
        synchronized (players) {
            for (StandinPlayer p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        }
        throw new IllegalArgumentException("no player " + name);
    }

    public StandinWorld world(String name) {
        StandinWorld w = worlds.get(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }

    // --- org.bukkit.Server
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) { return Collections.unmodifiableList(new ArrayList<>(players.values())); }
    }
    /**
     * Matches only the whole name, ignoring case, whereas Bukkit's getPlayer(String) falls back to
     * an online player whose name starts with the given text.
     */
    @Override public Player getPlayer(String name) {
        try { return player(name); } catch (IllegalArgumentException e) { return null; }
    }
    public StandinPlayer getPlayer(UUID id) { return players.get(id); }
    @Override public OfflinePlayer getOfflinePlayer(UUID id) {
        StandinPlayer p = known.get(id);
        return p != null ? p : new Offline(id);
    }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    @Override public StandinPluginManager getPluginManager() { return pluginManager; }
    @Override public StandinScheduler getScheduler() { return scheduler; }
    @Override public StandinServicesManager getServicesManager() { return services; }
    @Override public ScoreboardManager getScoreboardManager() { return scoreboards; }
    @Override public ItemFactory getItemFactory() { return StandinItemMeta::forMaterial; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) { return Commands.dispatch(this, sender, commandLine); }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new StandinInventory(owner, size, title); }
    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        StandinBossBar b = new StandinBossBar(this, title, color, style, flags);
        bossBars.add(b);
        return b;
    }
    @Override public BlockData createBlockData(String data) { return StandinBlockData.parse(data); }

    /** A player who never joined. */
    record Offline(UUID id) implements OfflinePlayer {
        public String getName() { return null; }
        public UUID getUniqueId() { return id; }
        public boolean isOnline() { return false; }
        public Player getPlayer() { return null; }
    }
}
