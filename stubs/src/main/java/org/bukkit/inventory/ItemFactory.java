// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory { ItemMeta getItemMeta(Material material); }
