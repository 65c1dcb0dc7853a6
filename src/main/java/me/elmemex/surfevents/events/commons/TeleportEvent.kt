/*
 * Cancels spectator-mode teleports for any player the running minigame lists as a spectator,
 * keeping them from jumping to other entities; does nothing while no minigame is running.
 */
package me.elmemex.surfevents.events.commons

import me.elmemex.surfevents.SurfEvents
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerTeleportEvent

object TeleportEvent : Listener {

    @EventHandler
    fun cancelTeleportOnSpectator(event: PlayerTeleportEvent) {
        val game = SurfEvents.instance.currentMinigame ?: return
        if (game.playersSpectating.contains(event.player) && event.cause == PlayerTeleportEvent.TeleportCause.SPECTATE){
            event.isCancelled = true
        }
    }

}
