/*
 * Handles paintball input and hits for the minigame held in SurfEvents.instance.currentMinigame.
 * Holding red or blue wool while interacting picks a team. Right-clicking with the game's weapon
 * launches a snowball unless the player is in shoot delay. When a player's projectile hits a
 * non-invincible player of another team, the target respawns, everyone playing sees the kill
 * message, the shooter hears a sound and the shooter's team gains a point. Every handler casts
 * currentMinigame to PaintballMinigame, so an event that arrives while another game or none is
 * current throws.
 */
package me.elmemex.surfevents.events

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.PaintballTeams
import me.elmemex.surfevents.games.PaintballMinigame
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.visual.VisualUtils

import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.Sound
import org.bukkit.entity.Player
import org.bukkit.entity.Snowball
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.entity.ProjectileHitEvent
import org.bukkit.event.player.PlayerInteractEvent

object PaintballEvents : Listener {

    /**
     * Captured once when this object is first initialized; a later change to SurfEvents.instance
     * is not seen here.
     */
    val pluginInstance: SurfEvents = SurfEvents.instance

    @EventHandler
    fun selectTeam(event: PlayerInteractEvent) {
        val game = pluginInstance.currentMinigame as PaintballMinigame
        if (game.playersPlaying.contains(event.player)) {
            val p: Player = event.player
            // Reacts to every interaction action, left clicks included; any other held item does
            // nothing.
            when (p.inventory.itemInMainHand.type) {
                Material.RED_WOOL -> {
                    game.selectTeam(p, PaintballTeams.RED_TEAM)
                }

                Material.BLUE_WOOL -> {
                    game.selectTeam(p, PaintballTeams.BLUE_TEAM)
                }

                else -> {}
            }
        }

    }

    @EventHandler
    fun shootEgg(event: PlayerInteractEvent) {
        // Left clicks never shoot; only the two right-click actions reach the weapon check.
        if (event.action == Action.RIGHT_CLICK_BLOCK || event.action == Action.RIGHT_CLICK_AIR) {
            val game = pluginInstance.currentMinigame as PaintballMinigame
            if (event.player.inventory.itemInMainHand.type == game.weapon) {
                if (game.playersPlaying.contains(event.player)) {
                    if (!game.isPlayerInShootDelay(event.player)) {
                        event.player.launchProjectile(Snowball::class.java)
                    }
                }
            }
        }
    }

    @EventHandler
    fun projectileHitPlayer(event: ProjectileHitEvent) {
        val game = pluginInstance.currentMinigame as PaintballMinigame
        // Removes any projectile that hits a block, not only snowballs fired by players.
        if (event.hitBlock != null) {
            event.isCancelled = true
            event.entity.remove()
        }
        if (event.hitEntity is Player) {
            val target = event.hitEntity as Player
            if (game.playersPlaying.contains(target)) {
                if (event.entity.shooter is Player) {
                    val shooter = event.entity.shooter as Player
                    // Same-team hits and hits by a shooter not in shootersPlaying are ignored.
                    if (game.shootersPlaying[shooter] != null && game.shootersPlaying[shooter]?.team != game.shootersPlaying[target]?.team) {
                        // The target must have an entry in shootersPlaying at this point,
                        // otherwise the !! throws; an invincible target takes the hit with no
                        // effect.
                        if (!game.shootersPlaying[target]!!.isInvincible) {
                            target.playSound(target, Sound.ENTITY_VILLAGER_HURT, 0.5f, 0.5f)
                            game.respawnPlayer(target)
                            // The inner call fills %shooter% first and the outer call fills
                            // %target%, so "%shooter% hit %target%" becomes "shooterName hit
                            // targetName".
                            val msg = FileUtils.replacePlaceholders(
                                Pair("%target%", target.name),
                                FileUtils.replacePlaceholders(
                                    Pair("%shooter%", shooter.name),
                                    game.killMessage
                                )
                            )
                            VisualUtils.sendComponent(msg, game.playersPlaying)
                            VisualUtils.sendAudio(
                                "minecraft:entity.player.levelup",
                                listOf(shooter)
                            )
                            // The score rises before the scoreboard update reads it, so the entry
                            // shows the new total: a team at 4 goes to 5, and 5 is written.
                            val shooterTeam = game.shootersPlaying[shooter]!!.team
                            game.teams[shooterTeam]!!.score++
                            if (game.scoreboardOn) {
                                val shooterTeamName = game.teams[game.shootersPlaying[shooter]!!.team]!!.teamName
                                // Only BLUE_TEAM is shown in blue; any other team value is shown
                                // in red.
                                val teamString = if (game.shootersPlaying[shooter]?.team == PaintballTeams.BLUE_TEAM) {
                                    ChatColor.BLUE.toString() + shooterTeamName
                                } else {
                                    ChatColor.RED.toString() + shooterTeamName
                                }
                                game.addEntryToScoreboard(teamString, game.teams[shooterTeam]!!.score)
                            }
                            // While finalKill is true, getWinners runs after every counted hit.
                            if (game.finalKill) {
                                game.getWinners()
                            }
                        }
                    }
                }
            }
        }
    }

}
