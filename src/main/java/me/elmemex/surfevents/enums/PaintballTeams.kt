package me.elmemex.surfevents.enums

/**
 * The two paintball teams; shootersPlaying entries point to one of them.
 */
enum class PaintballTeams {
    RED_TEAM, BLUE_TEAM
}
