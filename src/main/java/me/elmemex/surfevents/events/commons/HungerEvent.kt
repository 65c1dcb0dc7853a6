/*
 * Freezes the food level of players actively playing the current minigame by cancelling every food
 * level change, gains included; spectators and other entities are left alone.
 */
package me.elmemex.surfevents.events.commons

import me.elmemex.surfevents.SurfEvents
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.FoodLevelChangeEvent

object HungerEvent : Listener {

    @EventHandler
    fun cancelHunger(event: FoodLevelChangeEvent){
        if (event.entityType == EntityType.PLAYER){
            val player = event.entity as Player
            if (player in SurfEvents.instance.currentMinigame!!.playersPlaying){
                event.isCancelled = true
            }
        }
    }
}
