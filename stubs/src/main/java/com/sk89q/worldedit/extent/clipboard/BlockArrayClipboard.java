// Stand-in for WorldEdit's BlockArrayClipboard: a Clipboard backed by a map.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;

public class BlockArrayClipboard implements Clipboard {
    private final Map<BlockVector3, Material> blocks = new LinkedHashMap<>();

    public void setBlock(BlockVector3 pos, Material type) { blocks.put(pos, type); }
    @Override public Map<BlockVector3, Material> getBlocks() { return Collections.unmodifiableMap(blocks); }
    /**
     * Bounds are computed from the stored blocks, giving ZERO when there are none, unlike
     * WorldEdit, which takes them from the clipboard's region.
     */
    @Override public BlockVector3 getMinimumPoint() { return bound(true); }
    @Override public BlockVector3 getMaximumPoint() { return bound(false); }

    private BlockVector3 bound(boolean min) {
        if (blocks.isEmpty()) return BlockVector3.ZERO;
        int x = min ? Integer.MAX_VALUE : Integer.MIN_VALUE, y = x, z = x;
        for (BlockVector3 p : blocks.keySet()) {
            x = min ? Math.min(x, p.x()) : Math.max(x, p.x());
            y = min ? Math.min(y, p.y()) : Math.max(y, p.y());
            z = min ? Math.min(z, p.z()) : Math.max(z, p.z());
        }
        return BlockVector3.at(x, y, z);
    }
}
