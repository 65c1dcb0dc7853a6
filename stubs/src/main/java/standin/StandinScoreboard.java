// Stand-in server: Scoreboard with objectives, scores and teams; renders its sidebar for StandinServer.flush.
package standin;

import java.util.*;
import org.bukkit.ChatColor;
import org.bukkit.scoreboard.*;

/**
 * Keeps objectives, scores and teams in insertion-ordered maps, guarded by this scoreboard's lock.
 * sidebar turns the objective in the sidebar slot into one line that the server prints.
 */
public class StandinScoreboard implements Scoreboard {
    public final Map<String, Obj> objectives = new LinkedHashMap<>();
    public final Map<String, StandinTeam> teams = new LinkedHashMap<>();

    public static class Manager implements ScoreboardManager {
        private final StandinScoreboard main = new StandinScoreboard();
        @Override public StandinScoreboard getMainScoreboard() { return main; }
        @Override public StandinScoreboard getNewScoreboard() { return new StandinScoreboard(); }
    }

    public final class Obj implements Objective {
        public final String name; public final Criteria criteria; public String displayName;
        DisplaySlot slot;
        public final Map<String, Integer> scores = new LinkedHashMap<>();
        Obj(String name, Criteria criteria, String displayName) { this.name = name; this.criteria = criteria; this.displayName = displayName; }
        @Override public DisplaySlot getDisplaySlot() { return slot; }
        @Override public void setDisplaySlot(DisplaySlot s) {
            synchronized (StandinScoreboard.this) {
                if (s != null) for (Obj o : objectives.values()) if (o.slot == s) o.slot = null;
                slot = s;
            }
        }
        public String getName() { return name; }
        public String getDisplayName() { return displayName; }
        public void setDisplayName(String d) { displayName = d; }
        @Override public Score getScore(String entry) {
            return new Score() {
                @Override public int getScore() { synchronized (StandinScoreboard.this) { return scores.getOrDefault(entry, 0); } }
                @Override public void setScore(int v) { synchronized (StandinScoreboard.this) { scores.put(entry, v); } }
            };
        }
    }

    public final class StandinTeam implements Team {
        public final String name; public ChatColor color; public final Set<String> entries = new LinkedHashSet<>();
        StandinTeam(String name) { this.name = name; }
        @Override public void setColor(ChatColor c) { color = c; }
        @Override public void addEntry(String e) {
            synchronized (StandinScoreboard.this) { for (StandinTeam t : teams.values()) t.entries.remove(e); entries.add(e); }
        }
        @Override public boolean removeEntry(String e) { synchronized (StandinScoreboard.this) { return entries.remove(e); } }
    }

    @Override public synchronized Objective registerNewObjective(String name, Criteria criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Obj o = new Obj(name, criteria, displayName);
        objectives.put(name, o);
        return o;
    }
    public synchronized Objective getObjective(String name) { return objectives.get(name); }

    @Override public synchronized Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        StandinTeam t = new StandinTeam(name);
        teams.put(name, t);
        return t;
    }
    public synchronized Team getTeam(String name) { return teams.get(name); }

    @Override public synchronized Set<String> getEntries() {
        Set<String> s = new LinkedHashSet<>();
        for (Obj o : objectives.values()) s.addAll(o.scores.keySet());
        return s;
    }
    @Override public synchronized void resetScores(String entry) { for (Obj o : objectives.values()) o.scores.remove(entry); }

    /** `sidebar: <title> | <line> | ...` (highest score first), or null when no objective is in the sidebar. */
    public synchronized String sidebar() {
        // Lists every score, unlike the game's sidebar, which shows at most 15.
        for (Obj o : objectives.values()) {
            if (o.slot != DisplaySlot.SIDEBAR) continue;
            StringBuilder b = new StringBuilder("sidebar: ").append(ChatColor.stripColor(o.displayName));
            o.scores.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                    .forEach(e -> b.append(" | ").append(ChatColor.stripColor(e.getKey())));
            return b.toString();
        }
        return null;
    }
}
