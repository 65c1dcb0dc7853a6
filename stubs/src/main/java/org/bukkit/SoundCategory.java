// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit;
public enum SoundCategory { MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE }
