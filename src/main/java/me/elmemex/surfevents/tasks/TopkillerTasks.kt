/*
 * Schedules the timed phases of a top-killer game. finishGame waits for the game time, then ends
 * the game with the sole top killer as winner. On a tie, it eliminates everyone else, resets the
 * tied players and starts tieBreak, which ends the game by time limit after the tie-break seconds.
 * invincible grants the temporary protection each remaining player gets when the final-kill phase
 * begins.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents.Companion.instance
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.games.TopkillerMinigame
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.Bukkit
import org.bukkit.attribute.Attribute
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask

object TopkillerTasks {
    val pluginInstance = instance
    // Task for FinishGame event in MiniGames
    private var finishGameTask: BukkitTask? = null

    fun finishGameCancel() {
        finishGameTask?.cancel()
    }
    /*
    * Task for the end-match event
     */
    fun finishGame() {
        val game = pluginInstance.currentMinigame as TopkillerMinigame
        finishGameTask = Bukkit.getScheduler().runTaskLater(instance, Runnable {
            // Finds the highest kill count among the killers. Zero means nobody scored, so the
            // game ends by time limit with no winner.
            val highestScore = game.killersPlaying.values.maxBy {
                it.kills
            }.kills
            if (highestScore == 0) {
                game.finishGame(FinishType.TIMELMIT)
            } else {
                val topKillers = game.killersPlaying.filter {
                    it.value.kills == highestScore
                }
                val killers = topKillers.keys.toList()
                // Example: kills of 3, 3 and 1 leave two tied killers. The player with 1 is
                // eliminated and the tied pair play the final-kill phase.
                if (killers.size > 1) {
                    val eliminated = (game.killersPlaying.keys.toSet() - killers.toSet()).toList()
                    eliminated.forEach {
                        game.eliminatePlayer(it, EliminationType.REGULAR)
                    }
                    VisualUtils.sendComponent(game.finalKillMessage, game.playersPlaying)
                    game.bossBar?.currentMessage = ""
                    for (player in game.playersPlaying) {
                        invincible(player)
                        player.teleport(game.entrance)
                        // Heals the player to the max-health attribute when it is present.
                        player.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.value?.let {
                            player.health = it
                        }
                    }
                    game.isFinalKill = true
                    tieBreak()
                } else game.finishGame(FinishType.REGULAR , listOf(killers.first()))
            }
        }, game.gameTime * 20L)
    }

    /*
    * Cancels the tie break task
     */
    private var tieBreak: BukkitTask? = null
    fun cancelTieBreak() {
        tieBreak?.cancel()
    }

    /*
    * Ends the game once the tie-break time runs out
     */
    fun tieBreak() {
        val game = instance.currentMinigame as TopkillerMinigame
        // The delay is "tie-break-time" seconds; Bukkit's getInt gives 0 when the key is absent.
        tieBreak = Bukkit.getScheduler().runTaskLater(instance ,Runnable {
            game.finishGame(FinishType.TIMELMIT)
        }, game.gameFile.getInt("tie-break-time") * 20L)
    }

    private var invincibleTask: BukkitTask? = null
    fun invincibleTaskCancel() {
        invincibleTask?.cancel()
    }
    fun invincible(player: Player) {
        // Sets both the killer's isInvincible flag and Bukkit invulnerability, then clears both
        // after invincibleTime seconds. The field holds only the most recently scheduled reset,
        // and that is the only one invincibleTaskCancel can stop.
        val game = pluginInstance.currentMinigame as TopkillerMinigame
        val playerAsKiller = game.killersPlaying[player]
        playerAsKiller?.isInvincible = true
        player.isInvulnerable = true
        invincibleTask = Bukkit.getScheduler().runTaskLater(pluginInstance, Runnable {
            playerAsKiller?.isInvincible = false
            player.isInvulnerable = false
        }, game.invincibleTime.toLong() * 20)
    }
}
