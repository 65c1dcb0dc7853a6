// Stand-in server: a BossBar (Bukkit.createBossBar) that shows its title to its players when shown or retitled.
package standin;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.boss.*;
import org.bukkit.entity.Player;

public class StandinBossBar implements BossBar {
    private final StandinServer server;
    public volatile String title;
    public volatile BarColor color;
    public volatile BarStyle style;
    public volatile double progress = 1.0;
    public volatile boolean visible = true;
    public final Set<BarFlag> flags = Collections.synchronizedSet(EnumSet.noneOf(BarFlag.class));
    private final List<Player> players = new CopyOnWriteArrayList<>();

    public StandinBossBar(StandinServer server, String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.server = server; this.title = title; this.color = color; this.style = style;
        this.flags.addAll(Arrays.asList(flags));
    }

    private void show(Player p) { if (p instanceof StandinPlayer sp) server.show(sp, "bossbar: " + (title == null ? "" : title)); }

    public String getTitle() { return title; }
    @Override public void setTitle(String t) {
        boolean changed = !Objects.equals(t, title);
        title = t;
        if (changed && visible) players.forEach(this::show);
    }
    /**
     * Colour, style, flags and progress are only stored and never shown to players, while Bukkit
     * updates each player's bar when they change.
     */
    @Override public void setColor(BarColor c) { color = c; }
    @Override public void setStyle(BarStyle s) { style = s; }
    @Override public void addFlag(BarFlag f) { flags.add(f); }
    @Override public void removeFlag(BarFlag f) { flags.remove(f); }
    public double getProgress() { return progress; }
    @Override public void setProgress(double p) {
        if (p < 0 || p > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + p + ")");
        progress = p;
    }
    @Override public void addPlayer(Player p) {
        if (players.contains(p)) return;
        players.add(p);
        if (visible) show(p);
    }
    @Override public void removePlayer(Player p) { players.remove(p); }
    @Override public void removeAll() { players.clear(); }
    @Override public List<Player> getPlayers() { return new ArrayList<>(players); }
    @Override public boolean isVisible() { return visible; }
    @Override public void setVisible(boolean v) {
        boolean shown = v && !visible;
        visible = v;
        if (shown) players.forEach(this::show);
    }

    /** The visible boss bars a player sees. */
    public static List<StandinBossBar> of(StandinServer s, Player p) {
        List<StandinBossBar> r = new ArrayList<>();
        for (StandinBossBar b : s.bossBars) if (b.visible && b.players.contains(p)) r.add(b);
        return r;
    }
}
