/*
 * Stops players and spectators of the current minigame from dropping items; everyone else drops
 * normally, and a current minigame must be set.
 */
package me.elmemex.surfevents.events.commons

import me.elmemex.surfevents.SurfEvents
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerDropItemEvent

object DropitemEvent : Listener {
    @EventHandler
    fun dropItem(event: PlayerDropItemEvent){
       if (event.player !in SurfEvents.instance.currentMinigame!!.playersPlaying
           && event.player !in SurfEvents.instance.currentMinigame!!.playersSpectating) return
        event.isCancelled = true
    }
}
