package me.elmemex.surfevents.data

/**
 * Nullable fields stay null when their keys are absent from a player's JSON.
 */
data class PlayerRecord(
	val name: String,
	var wins: Int,
	var totalPlays: Int? = null,
	var gameWins: Map<String, Int>? = null,
	var gamePlays: Map<String, Int>? = null,
	var typeWins: Map<String, Int>? = null,
	var typePlays: Map<String, Int>? = null
)
