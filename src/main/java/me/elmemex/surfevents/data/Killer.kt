/*
 * Wraps a player with a kill count and an invincibility flag, starting at zero and false.
 */
package me.elmemex.surfevents.data

import org.bukkit.entity.Player

data class Killer(
    val player: Player,
    var isInvincible: Boolean = false,
    var kills: Int = 0
)
