/*
 * Holds one paintball team's mutable score, its spawn location and its name.
 */
package me.elmemex.surfevents.data

import org.bukkit.Location

data class PaintballTeamData(var score: Int = 0, val spawnLocation: Location, val teamName: String)
