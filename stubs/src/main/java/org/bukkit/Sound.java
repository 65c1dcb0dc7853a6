// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit;
public enum Sound { ENTITY_VILLAGER_HURT, ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_BLOCK_PLING, UI_BUTTON_CLICK }
