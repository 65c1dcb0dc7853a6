/*
 * Wraps a paintball player with a team, a mutable delay and an invincibility flag that starts
 * false.
 */
package me.elmemex.surfevents.data

import me.elmemex.surfevents.enums.PaintballTeams

import org.bukkit.entity.Player

data class PaintballShooter(
    val player: Player,
    var delay: Long,
    val team: PaintballTeams,
    var isInvincible: Boolean = false
)
