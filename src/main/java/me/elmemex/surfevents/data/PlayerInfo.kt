/*
 * Carries read-only level, xp, life, maxLife and gamemode values for a player.
 */
package me.elmemex.surfevents.data

class PlayerInfo (val level: Int, val xp: Float, val life: Double, val maxLife: Double, val gamemode: String)
