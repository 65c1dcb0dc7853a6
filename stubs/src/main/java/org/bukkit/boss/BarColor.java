// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.boss;
public enum BarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
