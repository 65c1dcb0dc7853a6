// Stand-in for WorldEdit's EditSession: queues block changes and writes them to the Bukkit world on close.
package com.sk89q.worldedit;

import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;

public class EditSession implements AutoCloseable {
    private final World world;
    private final Map<BlockVector3, Material> queue = new LinkedHashMap<>();

    public EditSession(World world) { this.world = world; }
    public World getWorld() { return world; }

    /**
     * Always true here, while WorldEdit's result tells whether the block changed. Nothing is
     * written until flushSession.
     */
    public boolean setBlock(BlockVector3 pos, Material type) { queue.put(pos, type); return true; }

    public void flushSession() {
        org.bukkit.World w = ((BukkitWorld) world).getWorld();
        queue.forEach((p, m) -> w.getBlockAt(p.x(), p.y(), p.z()).setType(m));
        queue.clear();
    }

    @Override
    public void close() { flushSession(); }
}
