/*
 * Per-player win record that Gson serializes; everything except name and wins may be null,
 * including the per-game and per-type count maps.
 */
package me.elmemex.surfevents.data

data class PlayerRecord(
	val name: String,
	var wins: Int,
	var totalPlays: Int? = null,
	var gameWins: MutableMap<String, Int>? = null,
	var gamePlays: MutableMap<String, Int>? = null,
	var typeWins: MutableMap<String, Int>? = null,
	var typePlays: MutableMap<String, Int>? = null
)
