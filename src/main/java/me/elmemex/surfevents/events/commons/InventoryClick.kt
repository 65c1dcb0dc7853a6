/*
 * Locks inventories for players and spectators of the current minigame by cancelling both
 * inventory clicks and main/off-hand swaps; anyone outside both lists is unaffected.
 */
package me.elmemex.surfevents.events.commons

import me.elmemex.surfevents.SurfEvents
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerSwapHandItemsEvent

object InventoryClick : Listener {

    @EventHandler
    fun cancelInvMove(event: InventoryClickEvent){
        // whoClicked is a HumanEntity, checked against the same two lists used for hand swapping.
        if (event.whoClicked !in SurfEvents.instance.currentMinigame!!.playersPlaying
            && event.whoClicked !in SurfEvents.instance.currentMinigame!!.playersSpectating) return
        event.isCancelled = true
    }

    @EventHandler
    fun itemSwap(event: PlayerSwapHandItemsEvent){
        if (event.player !in SurfEvents.instance.currentMinigame!!.playersPlaying
            && event.player !in SurfEvents.instance.currentMinigame!!.playersSpectating) return
        event.isCancelled = true
    }

}
