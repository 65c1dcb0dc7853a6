// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents and adventure-platform-bukkit call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Cancellation here is a plain flag, where Bukkit derives it from an allow/deny result; the
 * clicker and clicked inventory are passed in rather than read from the view.
 */
public class InventoryClickEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final InventoryView view;
    private final HumanEntity who;
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;
    private ItemStack current;

    public InventoryClickEvent(InventoryView view, HumanEntity who, Inventory clicked, int slot, ClickType click, ItemStack current) {
        this.view = view;
        this.who = who;
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
        this.current = current;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return who; }
    public Inventory getClickedInventory() { return clicked; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public ItemStack getCurrentItem() { return current; }
    /**
     * Only replaces the stored item; Bukkit writes the item into the view's slot instead.
     */
    public void setCurrentItem(ItemStack item) { current = item; }
}
