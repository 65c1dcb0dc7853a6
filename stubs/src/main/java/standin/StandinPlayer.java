// Stand-in player for the stand-in server: state a person drives from the console; what it sees goes through StandinServer.show.
package standin;

import com.destroystokyo.paper.Title;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;

public class StandinPlayer extends StandinLiving implements Player {
    private final String name;
    public boolean op;
    public final Map<String, Boolean> perms = new LinkedHashMap<>();
    private String displayName, listName;
    public String listHeader, listFooter;
    private final StandinPlayerInventory inventory = new StandinPlayerInventory(this);
    private final StandinInventory crafting = new StandinInventory(this, InventoryType.CRAFTING, "Crafting");
    private StandinInventoryView view;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int food = 20, level;
    private float exp;
    private boolean allowFlight, flying;
    private Scoreboard scoreboard;
    private final PlayerSpigot spigot = new PlayerSpigot();

    public StandinPlayer(String name, UUID uuid) {
        super(EntityType.PLAYER, uuid, spawn());
        this.name = name;
    }
    private static Location spawn() {
        var w = StandinServer.get().worlds.values();
        return w.isEmpty() ? null : w.iterator().next().getSpawnLocation();
    }
    private void show(String text) { StandinServer.get().show(this, text); }

    // CommandSender / OfflinePlayer
    @Override public String getName() { return name; }
    @Override public void sendMessage(String message) { show(message); }
    @Override public boolean hasPermission(String node) { return Perms.has(this, node); }
    @Override public boolean isPermissionSet(String node) { return Perms.isSet(this, node); }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return StandinServer.get().players.get(uuid) == this; }
    public Player getPlayer() { return isOnline() ? this : null; }
    @Override public Player.Spigot spigot() { return spigot; }

    public class PlayerSpigot extends Player.Spigot {
        @Override public void sendMessage(BaseComponent... components) { show(BaseComponent.toLegacyText(components)); }
        @Override public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String t = BaseComponent.toLegacyText(components);
            show(position == ChatMessageType.ACTION_BAR ? "actionbar: " + t : t);
        }
    }

    // Entity
    @Override public boolean teleport(Location to) {
        PlayerTeleportEvent e = new PlayerTeleportEvent(this, getLocation(), to.clone(), PlayerTeleportEvent.TeleportCause.PLUGIN);
        Bukkit.getPluginManager().callEvent(e);
        return !e.isCancelled() && e.getTo() != null && super.teleport(e.getTo());
    }
    @Override public void remove() { throw new UnsupportedOperationException("Cannot remove a player"); }

    // Player
    public String getDisplayName() { return displayName == null ? name : displayName; }
    public void setDisplayName(String n) { displayName = n; }
    public String getPlayerListName() { return listName == null ? name : listName; }
    public void setPlayerListName(String n) { listName = n; }
    public void setPlayerListHeader(String h) { listHeader = h; }
    public void setPlayerListFooter(String f) { listFooter = f; }
    public void setPlayerListHeaderFooter(String h, String f) { listHeader = h; listFooter = f; }
    public int getFoodLevel() { return food; }
    public void setFoodLevel(int l) { food = l; }
    public int getLevel() { return level; }
    public void setLevel(int l) { level = l; }
    public float getExp() { return exp; }
    public void setExp(float e) { exp = e; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean f) {
        if (f && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = f;
    }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean a) { allowFlight = a; if (!a) flying = false; }
    public Scoreboard getScoreboard() { return scoreboard != null ? scoreboard : Bukkit.getScoreboardManager().getMainScoreboard(); }
    public void setScoreboard(Scoreboard s) {
        if (s == null) throw new IllegalArgumentException("Scoreboard cannot be null");
        scoreboard = s;
    }
    /**
     * Location, volume and pitch are ignored: the player only sees the sound's name, where Bukkit
     * plays the sound at that spot for that player.
     */
    public void playSound(Location l, Sound s, float volume, float pitch) { show("sound: " + s.name()); }
    public void playSound(Entity e, Sound s, float volume, float pitch) { show("sound: " + s.name()); }
    public void playSound(Location l, String s, float volume, float pitch) { show("sound: " + s); }
    public void playSound(Location l, String s, SoundCategory c, float volume, float pitch) { show("sound: " + s); }
    /**
     * Both stopSound overloads do nothing here, whereas Bukkit tells the client to stop the sound.
     */
    public void stopSound(String sound) {}
    public void stopSound(String sound, SoundCategory category) {}
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title: " + (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }
    public void sendTitle(Title t) {
        show("title: " + (t.getTitle() == null ? "" : BaseComponent.toLegacyText(t.getTitle())) + " | "
            + (t.getSubtitle() == null ? "" : BaseComponent.toLegacyText(t.getSubtitle())));
    }
    /**
     * resetTitle and hideTitle do nothing here; in Bukkit they clear or hide the title on the
     * client.
     */
    public void resetTitle() {}
    public void hideTitle() {}
    public void openBook(ItemStack book) {
        show("book: " + (book.getItemMeta() instanceof StandinItemMeta m && m.getTitle() != null ? m.getTitle() : book.getType()));
    }

    // HumanEntity
    public StandinPlayerInventory getInventory() { return inventory; }
    /**
     * No InventoryOpenEvent is fired here, and closing fires no InventoryCloseEvent, unlike
     * Bukkit, where a listener can see both and cancel the opening.
     */
    public InventoryView openInventory(Inventory inv) {
        if (view != null) closeView();
        String title = inv instanceof StandinInventory si ? si.getTitle() : "Chest";
        view = new StandinInventoryView(inv, this, title);
        if (inv instanceof StandinInventory si && !si.viewers.contains(this)) si.viewers.add(this);
        show("inventory: " + title);
        return view;
    }
    /** The open view; the player's own crafting view when nothing is open. */
    public StandinInventoryView getOpenInventory() { return view != null ? view : new StandinInventoryView(crafting, this, "Crafting"); }
    /** Whether a top inventory (not the player's own crafting view) is open. */
    public boolean hasOpenInventory() { return view != null; }
    public void closeInventory() { if (view != null) { closeView(); show("inventory closed"); } }
    private void closeView() {
        if (view.getTopInventory() instanceof StandinInventory si) si.viewers.remove(this);
        view = null;
    }
    public GameMode getGameMode() { return gameMode; }
    /**
     * No PlayerGameModeChangeEvent is fired, so a listener cannot see or cancel the change as it
     * can in Bukkit.
     */
    public void setGameMode(GameMode mode) {
        if (mode == null) throw new IllegalArgumentException("GameMode cannot be null");
        gameMode = mode;
        boolean fly = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        setAllowFlight(fly);
        if (mode == GameMode.SPECTATOR) flying = true;
    }

    @Override public String describe() { return super.describe() + " player"; }
    @Override public String toString() { return "StandinPlayer{" + name + "}"; }
}
