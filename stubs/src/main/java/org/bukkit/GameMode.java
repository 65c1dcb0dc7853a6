// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit;
public enum GameMode { CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR }
