// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {
    Block getBlock();
    Material getType();
    Location getLocation();
}
