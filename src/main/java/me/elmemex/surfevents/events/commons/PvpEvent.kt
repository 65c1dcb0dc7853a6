/*
 * Suppresses combat involving minigame participants. Direct player-on-player hits are cancelled
 * when the attacker is playing or spectating, and projectile hits on participants are cancelled.
 * Playing players take no damage of any cause.
 */
package me.elmemex.surfevents.events.commons

import me.elmemex.surfevents.SurfEvents
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.ProjectileHitEvent

object PvpEvent : Listener {
    @EventHandler
    fun playerHitEvent(event: EntityDamageByEntityEvent){
        val damaged = event.entity
        val damager = event.damager

        // Non-player attackers or victims are ignored; only the attacker's membership is checked,
        // not the victim's.
        if (damaged is Player && damager is Player){
            if (damager !in SurfEvents.instance.currentMinigame!!.playersPlaying
                && damager !in SurfEvents.instance.currentMinigame!!.playersSpectating) return
            event.isCancelled = true
        }
    }

    @EventHandler
    fun projectileHitEvent(event: ProjectileHitEvent){
        val game = SurfEvents.instance.currentMinigame

        val hitEntity = event.hitEntity
        if (hitEntity is Player){
            if (hitEntity in game!!.playersPlaying || hitEntity in game.playersSpectating) event.isCancelled = true
        }
    }

    /**
     * Despite its name, this cancels every damage cause for playing players, including the entity
     * hits above; spectators are not covered.
     */
    @EventHandler
    fun fallDamage(event: EntityDamageEvent){
        val game = SurfEvents.instance.currentMinigame
        val player = event.entity
        if (player is Player){
            if (player in game!!.playersPlaying) event.isCancelled = true
        }
    }

}
