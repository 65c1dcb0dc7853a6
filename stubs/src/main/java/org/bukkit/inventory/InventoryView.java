// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.inventory;

public interface InventoryView {
    String getTitle();
    Inventory getTopInventory();
}
