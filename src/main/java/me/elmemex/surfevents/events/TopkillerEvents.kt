/*
 * Runs a kill-counting PvP mode by resolving the attacking player from each damage to a player in
 * the current game, whether it comes from a direct hit, an arrow or a spectral arrow. Lethal hits
 * are cancelled and turned into a respawn, and the killer's tally is raised. The scoreboard is
 * refreshed and a kill message is broadcast to players and spectators. The game finishes once it
 * reports a final kill. Non-lethal hits from a player are uncancelled, so PvP still lands even
 * though lower-priority handlers cancel it.
 */
package me.elmemex.surfevents.events

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.games.TopkillerMinigame
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.attribute.Attribute
import org.bukkit.entity.Arrow
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.entity.SpectralArrow
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent

object TopkillerEvents : Listener {
    /**
     * HIGHEST runs after the lower priorities, so the cancel state set here overrides the common
     * PvP and damage handlers.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun playerDie(event: EntityDamageEvent){
        val game = SurfEvents.instance.currentMinigame as TopkillerMinigame

        @Suppress("DEPRECATION")
        fun finishPlayer(player: Player, killer: Player?){
            // Lethality uses the final damage after armor: health 10.0 with finalDamage 4.0 leaves
            // 6.0 and is a normal hit, while health 6.0 with 8.0 gives -2.0 and counts as a kill.
            if (player.health - event.finalDamage > 0){
                // Hits with no killing player keep whatever cancel state the earlier handlers
                // chose.
                if (killer != null) event.isCancelled = false
                return
            }

            // Cancelling keeps the player from dying; health is reset to the max only when a
            // killer exists.
            event.isCancelled = true
            if (killer != null){
                player.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.value?.let { player.health = it }
                game.killersPlaying[killer]!!.kills++

                if (game.scoreboardOn){
                    game.killersPlaying[killer]?.apply {
                        game.addEntryToScoreboard(this.player.name, kills)
                    }
                }

            }

            game.respawnPlayer(player)
            killer?.let {
                val message = FileUtils.replacePlaceholders("%killer%" to killer.name,
                    FileUtils.replacePlaceholders("%killed%" to player.name, game.killMessage))
                VisualUtils.sendComponent(message, game.playersPlaying + game.playersSpectating)
                VisualUtils.sendAudio("minecraft:entity.player.levelup", listOf(killer))

                if (game.isFinalKill){
                    game.finishGame(FinishType.REGULAR, listOf(killer))
                }
            }
        }

        if (event.entity is Player){
            val player = event.entity as Player
            if (player !in game.playersPlaying) return
            if (event is EntityDamageByEntityEvent){
                when {
                    event.damager.type == EntityType.ARROW -> {
                        if ((event.damager as Arrow).shooter is Player){
                            val killer = ((event.damager as Arrow).shooter as Player)
                            finishPlayer(player, killer)
                        }else finishPlayer(player, null)
                    }
                    event.damager.type == EntityType.SPECTRAL_ARROW -> {
                        if ((event.damager as SpectralArrow).shooter is Player){
                            val killer = ((event.damager as SpectralArrow).shooter as Player)
                            finishPlayer(player, killer)
                        }else finishPlayer(player, null)
                    }
                    event.damager.type == EntityType.PLAYER -> {
                        val killer = event.damager as Player
                        finishPlayer(player, killer)
                    }
                    else -> {
                        finishPlayer(player, null)
                    }
                }
            }else finishPlayer(player, null)
        }
    }



}
