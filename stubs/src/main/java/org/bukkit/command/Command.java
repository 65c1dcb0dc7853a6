// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents and adventure-platform-bukkit call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String usage;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) { this.name = name; this.usage = "/" + name; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }
    public String getUsage() { return usage; }
    /**
     * A null usage resets to "/" plus the name here, where Bukkit stores an empty string.
     */
    public Command setUsage(String usage) { this.usage = usage == null ? "/" + name : usage; return this; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
}
