/*
 * Cancels block breaking and placing for anyone listed as playing or spectating in the current
 * minigame, leaving other players untouched; both handlers expect a current minigame to be set.
 */
package me.elmemex.surfevents.events.commons

import me.elmemex.surfevents.SurfEvents
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockPlaceEvent

object BlockBreakEvent : Listener {

    @EventHandler
    fun breakBlocks(event: org.bukkit.event.block.BlockBreakEvent){
        if (event.player !in SurfEvents.instance.currentMinigame!!.playersPlaying
            && event.player !in SurfEvents.instance.currentMinigame!!.playersSpectating) return
        event.isCancelled = true
    }

    @EventHandler
    fun blockPlace(event: BlockPlaceEvent){
        if (event.player !in SurfEvents.instance.currentMinigame!!.playersPlaying
            && event.player !in SurfEvents.instance.currentMinigame!!.playersSpectating) return
        event.isCancelled = true
    }
}
