/*
 * Keeps players of the running boat race in their boats. Dismounting is cancelled for playing
 * players who are absent from canDismount, and entity interactions by playing players are
 * cancelled. Both handlers read currentMinigame with !!, so they throw NullPointerException when
 * no minigame is set.
 */
package me.elmemex.surfevents.events

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.games.BoatRaceMinigame

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.event.vehicle.VehicleExitEvent

object BoatRaceEvents : Listener {
    /**
     * Event called when a player leaves a vehicle.
     * Cancelled for playing players who aren't allowed to dismount.
     */
    @EventHandler
    fun playerDismount(event: VehicleExitEvent) {
        // Only players are handled; any other entity leaving a vehicle is ignored.
        if (event.exited is Player) {
            val p: Player = event.exited as Player
            if (SurfEvents.instance.currentMinigame!!.playersPlaying.contains(p)) {
                // The cast throws ClassCastException when the current minigame is not a
                // BoatRaceMinigame.
                val g: BoatRaceMinigame = SurfEvents.instance.currentMinigame as BoatRaceMinigame
                if (!g.canDismount.contains(p)) {
                    event.isCancelled = true
                }
            }
        }
    }

    @EventHandler
    fun cancelMovingBoat(event: PlayerInteractEntityEvent) {
        println("detected")
        // Cancels every entity interaction by a playing player, whatever entity is targeted.
        if (SurfEvents.instance.currentMinigame!!.playersPlaying.contains(event.player)) {
            event.isCancelled = true
        }
    }

}
