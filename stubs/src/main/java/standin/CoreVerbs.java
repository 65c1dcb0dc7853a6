// Stand-in server: console verbs for players joining and leaving, permissions, chat and commands, placeholders, time.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.*;

public final class CoreVerbs {
    private CoreVerbs() {}

    static void need(String[] a, int n, String usage) { if (a.length < n) throw new IllegalArgumentException("usage: " + usage); }

    public static void register(Console c) {
        StandinServer s = c.server;
        c.register("join", a -> {
            need(a, 1, "join <player> [op]");
            if (s.getPlayer(a[0]) != null) throw new IllegalArgumentException(a[0] + " is already online");
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[0]).getBytes(StandardCharsets.UTF_8));
            StandinPlayer p = s.known.get(id);
            if (p == null) {
                p = new StandinPlayer(a[0], id);
                p.setLocation(s.world("world").getSpawnLocation());
                p.setScoreboard(s.scoreboards.getMainScoreboard());
                s.known.put(id, p);
            }
            if (a.length > 1) p.op = a[1].equalsIgnoreCase("op");
            s.players.put(id, p);
            s.out(p.getName() + " joined the game");
            s.pluginManager.callEvent(new PlayerJoinEvent(p));
        });
        c.register("quit", a -> {
            need(a, 1, "quit <player>");
            StandinPlayer p = s.player(a[0]);
            s.pluginManager.callEvent(new PlayerQuitEvent(p));
            s.players.remove(p.getUniqueId());
            s.shownSidebar.remove(p.getUniqueId());
            for (StandinBossBar b : s.bossBars) b.removePlayer(p);
            s.out(p.getName() + " left the game");
        });
        c.register("op", a -> { need(a, 1, "op <player> [false]"); s.player(a[0]).op = a.length < 2 || !a[1].equalsIgnoreCase("false"); });
        c.register("perm", a -> {
            need(a, 2, "perm <player> <node> [false]");
            s.player(a[0]).perms.put(a[1].toLowerCase(), a.length < 3 || !a[2].equalsIgnoreCase("false"));
        });
        c.register("as", a -> {
            need(a, 2, "as <player> /<command> [args] | as <player> <text>");
            StandinPlayer p = s.player(a[0]);
            String text = c.rest(2);
            if (text.startsWith("/")) {
                PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, text);
                s.pluginManager.callEvent(e);
                if (!e.isCancelled()) s.dispatchCommand(p, e.getMessage().substring(1));
            } else {
                // The event is flagged asynchronous yet fired on the console thread, while a real
                // server fires player chat off its main thread.
                AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, p, text);
                s.pluginManager.callEvent(e);
                if (!e.isCancelled()) s.out("<" + p.getName() + "> " + e.getMessage());
            }
        });
        c.register("complete", a -> {
            need(a, 2, "complete <player|-> /<command> [args]");
            CommandSender who = a[0].equals("-") ? s.console : s.player(a[0]);
            s.out("completions: " + String.join(", ", Commands.complete(s, who, c.rest(2))));
        });
        c.register("papi", a -> {
            need(a, 2, "papi <player|-> <text>");
            s.out(PlaceholderAPI.setPlaceholders(a[0].equals("-") ? null : s.player(a[0]), c.rest(2)));
        });
        c.register("list", a -> {
            List<String> names = new ArrayList<>();
            for (var p : Bukkit.getOnlinePlayers()) names.add(p.getName());
            s.out("online (" + names.size() + "): " + String.join(", ", names));
        });
        c.register("tick", a -> s.tick(a.length > 0 ? Integer.parseInt(a[0]) : 1));
        c.register("wait", a -> {
            need(a, 1, "wait <seconds>");
            int n = (int) Math.round(Double.parseDouble(a[0]) * 20);
            if (!c.realTime) { s.tick(n); return; }
            long next = System.nanoTime();
            for (int i = 0; i < n; i++) {
                s.tick(1);
                next += 50_000_000L;
                long sleep = next - System.nanoTime();
                if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        });
        c.register("stop", a -> {
            if (c.stopped) return;
            c.stopped = true;
            s.out("Stopping the server");
            s.shutdown();
        });
        c.register("help", a -> s.out("verbs: " + String.join(", ", c.verbs()) + " (any other line runs as a console command)"));
    }
}
