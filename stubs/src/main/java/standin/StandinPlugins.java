// Stand-in server: the third-party plug-ins named by --plugins (Vault economy in memory, PlaceholderAPI, WorldEdit, TAB, bare others).
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import me.neznamy.tab.api.*;
import me.neznamy.tab.api.nametag.NameTagManager;
import net.milkbowl.vault.economy.*;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.plugin.*;

public final class StandinPlugins {
    private StandinPlugins() {}
    static Economy economy;
    static Tab tab;

    /** An enabled plug-in with only a name. */
    public static class Bare implements Plugin {
        private final Server server; private final PluginDescriptionFile desc; private final Logger logger;
        public Bare(Server server, String name) {
            this.server = server;
            try { desc = new PluginDescriptionFile(new ByteArrayInputStream(("name: " + name + "\nmain: standin." + name + "\nversion: stand-in\n").getBytes(StandardCharsets.UTF_8))); }
            catch (InvalidDescriptionException e) { throw new IllegalArgumentException(e); }
            logger = Logger.getLogger(name);
        }
        public String getName() { return desc.getName(); }
        public Server getServer() { return server; }
        public PluginDescriptionFile getDescription() { return desc; }
        public Logger getLogger() { return logger; }
        public File getDataFolder() { return new File(StandinServer.get().workDir, "plugins/" + getName()); }
        /**
         * Always reports enabled, and its lifecycle methods do nothing, unlike a JavaPlugin, which
         * is disabled until the server enables it.
         */
        public boolean isEnabled() { return true; }
        public void onLoad() {}
        public void onEnable() {}
        public void onDisable() {}
        @Override public String toString() { return getName(); }
    }

    public static void register(StandinServer s, String name) {
        Bare p = new Bare(s, name);
        s.pluginManager.add(p);
        switch (name.toLowerCase()) {
            case "vault" -> s.services.register(Economy.class, economy = new Money(), p, ServicePriority.Normal);
            case "tab" -> TabAPI.setInstance(tab = new Tab(s));
            default -> {}
        }
        p.getLogger().info("Enabling " + name + " (stand-in)");
    }

    /** Vault balance of a player, or null without Vault. */
    public static Double balance(UUID id) { return economy instanceof Money m ? m.balances.getOrDefault(id, 0.0) : null; }
    /** TAB name-tag prefix of a player (null if none or no TAB). */
    public static String tabPrefix(UUID id) { return tab == null ? null : tab.prefixes.get(id); }
    /** TAB scoreboard visibility of a player (null without TAB). */
    public static Boolean tabScoreboardVisible(UUID id) { return tab == null ? null : !tab.hidden.contains(id); }

    static final class Money implements Economy {
        final Map<UUID, Double> balances = new ConcurrentHashMap<>();
        @Override public EconomyResponse depositPlayer(OfflinePlayer p, double amount) {
            if (amount < 0) return new EconomyResponse(0, getBalance(p), EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
            double b = balances.merge(p.getUniqueId(), amount, Double::sum);
            return new EconomyResponse(amount, b, EconomyResponse.ResponseType.SUCCESS, null);
        }
        @Override public double getBalance(OfflinePlayer p) { return balances.getOrDefault(p.getUniqueId(), 0.0); }
    }

    static final class Tab extends TabAPI implements NameTagManager, me.neznamy.tab.api.scoreboard.ScoreboardManager {
        final StandinServer server;
        final Map<UUID, TabPlayer> tabPlayers = new ConcurrentHashMap<>();
        final Map<UUID, String> prefixes = new ConcurrentHashMap<>();
        final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
        Tab(StandinServer s) { server = s; }
        record TP(UUID id) implements TabPlayer {}
        private UUID id(TabPlayer p) { return ((TP) p).id(); }

        @Override public TabPlayer getPlayer(UUID id) { return server.players.containsKey(id) ? tabPlayers.computeIfAbsent(id, TP::new) : null; }
        @Override public NameTagManager getNameTagManager() { return this; }
        @Override public me.neznamy.tab.api.scoreboard.ScoreboardManager getScoreboardManager() { return this; }
        @Override public void setPrefix(TabPlayer p, String prefix) { if (prefix == null) prefixes.remove(id(p)); else prefixes.put(id(p), prefix); }
        @Override public String getOriginalPrefix(TabPlayer p) { return ""; }
        @Override public boolean hasScoreboardVisible(TabPlayer p) { return !hidden.contains(id(p)); }
        @Override public void toggleScoreboard(TabPlayer p, boolean message) {
            boolean nowVisible = hidden.remove(id(p));
            if (!nowVisible) hidden.add(id(p));
            StandinPlayer sp = server.getPlayer(id(p));
            if (message && sp != null) server.show(sp, nowVisible ? "TAB scoreboard on" : "TAB scoreboard off");
        }
    }
}
