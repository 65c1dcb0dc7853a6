// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit;
public enum Sound { ENTITY_VILLAGER_HURT }
