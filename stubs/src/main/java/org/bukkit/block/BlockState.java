// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.block;
public interface BlockState {}
