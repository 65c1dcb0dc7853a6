/*
 * Restores a joining player's saved state. When stored stats exist, it reapplies level,
 * experience, max health, health and game mode, and moves the player to the minigame exit
 * location; otherwise it falls back to InventoryUtils.restorePlayerInfo.
 */
package me.elmemex.surfevents.events.commons

import me.elmemex.surfevents.tasks.AsyncTasks
import me.elmemex.surfevents.utils.InventoryUtils
import me.elmemex.surfevents.utils.MiniGame
import org.bukkit.GameMode
import org.bukkit.attribute.Attribute
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent

object JoinEvent : Listener {
    @EventHandler
    @Suppress("Deprecation")
    fun joinEvent(event: PlayerJoinEvent){

        val playerInfo = InventoryUtils.readStatsFromJson(event.player)

        playerInfo?.let {
            event.player.level = it.level
            event.player.exp = it.xp

            val maxLife = it.maxLife

            //Fall back to default health if the saved values are rejected.
            try {
                event.player.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.baseValue = maxLife
                // Health is capped at the new max, so a saved life of 30.0 with maxLife 20.0
                // becomes 20.0.
                event.player.health = it.life.coerceAtMost(maxLife)
            }catch (ex: IllegalArgumentException){
                event.player.health = 20.0
            }

            // The stored game mode text must match a GameMode constant name, since valueOf throws
            // otherwise.
            AsyncTasks.changeGamemodeTask(event.player, GameMode.valueOf(it.gamemode))

            val loc = MiniGame.exitLocation
            AsyncTasks.teleportPlayerTask(event.player, loc)
            return
        }

        InventoryUtils.restorePlayerInfo(event.player)

    }
}
