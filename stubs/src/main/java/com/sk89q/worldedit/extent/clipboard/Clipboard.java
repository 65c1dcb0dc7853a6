// Stand-in for WorldEdit's Clipboard: blocks by position, relative to the origin (0,0,0).
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import java.util.Map;
import org.bukkit.Material;

public interface Clipboard {
    BlockVector3 getMinimumPoint();
    BlockVector3 getMaximumPoint();
    Map<BlockVector3, Material> getBlocks();
}
