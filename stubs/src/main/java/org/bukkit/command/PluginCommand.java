// Stand-in for the Bukkit API (no registry serves it): a plugin.yml command that forwards to its executor.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) { super(name); this.owner = owner; }

    @Override public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owner.isEnabled()) throw new CommandException("Cannot execute command '" + commandLabel + "' in plugin " + owner.getName() + ": plugin is disabled");
        // Unlike Bukkit, no permission test runs, and with no executor this gives false, where
        // Bukkit defaults the executor to the owning plugin.
        if (executor == null) return false;
        boolean ok;
        try {
            ok = executor.onCommand(sender, this, commandLabel, args);
        } catch (Throwable t) {
            throw new CommandException("Unhandled exception executing command '" + commandLabel + "' in plugin " + owner.getName(), t);
        }
        if (!ok && !getUsage().isEmpty()) for (String line : getUsage().replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        return ok;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter c = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        // Bukkit falls back to player names here, not null.
        return c == null ? null : c.onTabComplete(sender, this, alias, args);
    }

    public Plugin getPlugin() { return owner; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
