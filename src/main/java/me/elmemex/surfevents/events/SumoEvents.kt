package me.elmemex.surfevents.events

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.games.SumoMinigame
import org.bukkit.entity.Arrow
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.entity.SpectralArrow
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent

/**
 * The SumoEvents class is responsible for handling the events that may happen during a minigame of Sumo.
 *
 */
object SumoEvents : Listener
{
    /**
     * Triggered when an entity takes damage.
     * Checks if the entity taking damage is a player currently playing a sumo minigame. Damage not caused by an entity
     * is cancelled. Damage by a player (arrows and spectral arrows are also considered) is allowed without
     * actual damage in free for all mode; otherwise the event is cancelled unless both players are current fighters,
     * in which case the event is not cancelled but the damage is set to zero.
     *
     * @param event The [EntityDamageEvent] that is called when an entity takes damage.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun cancelDamage(event: EntityDamageEvent)
    {
        if (event.entity !is Player) return
        val player = event.entity as Player
        val game = SurfEvents.instance.currentMinigame as SumoMinigame
        if (player !in game.playersPlaying) return
        // Stays null when the hit came from a mob or from an arrow without a player shooter,
        // leaving the event as it is.
        var damager: Player?
        if (event is EntityDamageByEntityEvent)
        {
            when (event.damager.type)
            {
                EntityType.ARROW ->
                {
                    val proj = event.damager as Arrow
                    // Arrow hits count as hits by the player who shot them.
                    damager = if (proj.shooter is Player) proj.shooter as Player else null
                }
                EntityType.SPECTRAL_ARROW ->
                {
                    val proj = event.damager as SpectralArrow
                    damager = if (proj.shooter is Player) proj.shooter as Player else null
                }
                EntityType.PLAYER -> damager = event.damager as Player
                else -> damager = null
            }
            if (damager != null)
            {
                // In free for all, any player hit goes through with zero damage, so knockback
                // applies without health loss.
                if (game.freeForAll)
                {
                    event.isCancelled = false
                    event.damage = 0.0
                    return
                }
                // Outside free for all, hits from anyone who is not a current fighter are
                // cancelled.
                val damagerIsCurrentFighter = damager in game.currentFighters
                if (damagerIsCurrentFighter)
                {
                    if (player !in SurfEvents.instance.currentMinigame!!.playersPlaying) return
                    // A fighter hitting a non-fighter is cancelled; fighter against fighter keeps
                    // knockback at zero damage.
                    if (player !in game.currentFighters)
                    {
                        event.isCancelled = true
                    } else
                    {
                        event.isCancelled = false
                        // The event is forced back to uncancelled, which at HIGHEST priority
                        // overrides earlier listeners.
                        event.damage = 0.0
                    }
                } else
                {
                    event.isCancelled = true
                }
            }
        } else
        {
            // Damage without an entity source, such as falling, is always cancelled for players in
            // the game.
            event.isCancelled = true
        }
    }
}
