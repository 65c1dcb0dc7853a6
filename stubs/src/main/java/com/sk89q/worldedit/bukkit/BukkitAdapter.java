// Stand-in for WorldEdit's BukkitAdapter: converts between Bukkit and WorldEdit worlds.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static World adapt(org.bukkit.World world) { return new BukkitWorld(world); }
    /**
     * This only casts, while WorldEdit also finds other worlds by name.
     */
    public static org.bukkit.World adapt(World world) { return ((BukkitWorld) world).getWorld(); }
}
