// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents and adventure-platform-bukkit call.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final Entity clicked;

    /**
     * Records no hand, unlike Bukkit, where this constructor sets the hand to the main hand.
     */
    public PlayerInteractEntityEvent(Player who, Entity clicked) { super(who); this.clicked = clicked; }

    public Entity getRightClicked() { return clicked; }
}
