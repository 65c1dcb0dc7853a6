// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();
    void setType(Material type);
    BlockData getBlockData();
    void setBlockData(BlockData data);
    BlockState getState();
    Location getLocation();
}
