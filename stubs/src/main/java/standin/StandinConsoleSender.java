// Stand-in server: the console command sender; prints replies as they are.
package standin;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.command.ConsoleCommandSender;

public class StandinConsoleSender implements ConsoleCommandSender {
    private final StandinServer server;
    private final Spigot spigot = new Spigot() {
        @Override public void sendMessage(BaseComponent... components) { server.out(BaseComponent.toLegacyText(components)); }
    };

    public StandinConsoleSender(StandinServer server) { this.server = server; }

    @Override public void sendMessage(String message) { if (message != null) server.out(message); }
    /**
     * Every name gives true here, while Bukkit's console, though an op, still lacks permissions
     * whose default is false.
     */
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isPermissionSet(String name) { return false; }
    @Override public boolean isOp() { return true; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public Spigot spigot() { return spigot; }
}
