// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.boss;
public enum BarFlag { DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG }
