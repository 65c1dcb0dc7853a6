/*
 * Handles a participant leaving by clearing their inventory and eliminating them from the current
 * minigame. The elimination type is FINISHING while the game is finishing and DISCONNECTION
 * otherwise.
 */
package me.elmemex.surfevents.events.commons

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.GameStatus
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent

object QuitEvent : Listener {
    @EventHandler
    fun playerQuitEvent(event: PlayerQuitEvent){
        val game = SurfEvents.instance.currentMinigame!!

        if (event.player in game.playersPlaying || event.player in game.playersSpectating){
            event.player.inventory.clear()
            if (game.gameStatus == GameStatus.FINISHING){
                game.eliminatePlayer(event.player, EliminationType.FINISHING)
            } else {
                game.eliminatePlayer(event.player, EliminationType.DISCONNECTION)
            }

        }

    }

}
