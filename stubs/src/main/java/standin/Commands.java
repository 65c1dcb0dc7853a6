// Stand-in server: command dispatch to the plug-ins' plugin.yml commands, with permissions, and tab completion.
package standin;

import java.util.*;
import java.util.logging.Level;
import org.bukkit.command.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class Commands {
    private Commands() {}

    public static PluginCommand find(StandinServer s, String label) {
        String l = label.toLowerCase();
        // Any text before a colon is dropped, whatever plugin it names, while Bukkit's command map
        // accepts only a command's own plugin prefix.
        if (l.contains(":")) l = l.substring(l.indexOf(':') + 1);
        for (Plugin p : s.pluginManager.plugins()) {
            if (!(p instanceof JavaPlugin jp)) continue;
            PluginCommand c = jp.commands.get(l);
            if (c != null) return c;
            for (PluginCommand pc : jp.commands.values()) for (String a : pc.getAliases()) if (a.equalsIgnoreCase(l)) return pc;
        }
        return null;
    }

    public static boolean dispatch(StandinServer s, CommandSender sender, String line) {
        if (line.startsWith("/")) line = line.substring(1);
        String[] w = line.split(" ", -1);
        String label = w[0];
        String[] args = Arrays.stream(w, 1, w.length).filter(a -> !a.isEmpty()).toArray(String[]::new);
        PluginCommand c = find(s, label);
        if (c == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] perm = s.commandPerms.get(c);
        if (perm != null && perm[0] != null && !sender.hasPermission(perm[0])) {
            sender.sendMessage(perm[1] != null ? perm[1].replace("<permission>", perm[0])
                    : "§cI'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is a mistake.");
            return true;
        }
        try {
            c.execute(sender, label, args);
        } catch (CommandException e) {
            s.logger.log(Level.SEVERE, e.getMessage(), e.getCause() != null ? e.getCause() : e);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** Tab completions for a command line as the sender would type it (an empty last word completes from nothing). */
    public static List<String> complete(StandinServer s, CommandSender sender, String line) {
        if (line.startsWith("/")) line = line.substring(1);
        String[] w = line.split(" ", -1);
        PluginCommand c = find(s, w[0]);
        if (c == null || w.length < 2) return List.of();
        String[] perm = s.commandPerms.get(c);
        if (perm != null && perm[0] != null && !sender.hasPermission(perm[0])) return List.of();
        List<String> r = c.tabComplete(sender, w[0], Arrays.copyOfRange(w, 1, w.length));
        return r == null ? List.of() : r;
    }
}
