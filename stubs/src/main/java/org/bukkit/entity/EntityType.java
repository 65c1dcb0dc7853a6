// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.entity;
public enum EntityType { PLAYER, ARROW, SPECTRAL_ARROW, SNOWBALL, BOAT, FIREWORK_ROCKET, ITEM, WITHER, ZOMBIE }
