// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.entity;

import com.destroystokyo.paper.Title;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    String getPlayerListName();
    int getFoodLevel();
    void setPlayerListHeader(String header);
    void setPlayerListFooter(String footer);
    void setPlayerListHeaderFooter(String header, String footer);
    void setFoodLevel(int level);
    boolean getAllowFlight();
    int getLevel();
    void setLevel(int level);
    float getExp();
    void setExp(float exp);
    boolean isFlying();
    void setFlying(boolean flying);
    void setAllowFlight(boolean flight);
    void setScoreboard(Scoreboard scoreboard);
    Scoreboard getScoreboard();
    void playSound(Entity entity, Sound sound, float volume, float pitch);
    void playSound(Location location, String sound, float volume, float pitch);
    void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);
    void stopSound(String sound);
    void stopSound(String sound, SoundCategory category);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void sendTitle(Title title);
    void resetTitle();
    void hideTitle();
    void openBook(ItemStack book);
    @Override Spigot spigot();

    class Spigot extends CommandSender.Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
