// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.block.data;
public interface BlockData { String getAsString(); }
