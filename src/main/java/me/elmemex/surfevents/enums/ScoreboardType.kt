package me.elmemex.surfevents.enums

/**
 * What a game's scoreboard shows.
 */
enum class ScoreboardType {
    PLAYERSCORES, TEAMSCORES, PLAYERSALIVE
}
