/*
 * Runs the timed checks of a spleef game on the server scheduler. decreaseHealth and checkPosition
 * each read the current minigame as a SpleefMinigame when they start. They then keep acting on its
 * players, eliminating them through the game, and checkPosition also ends the game once one player
 * or none remains. Each task handle is kept in a field so its cancel method can stop it, and
 * starting a task again overwrites that field, so only the newest run can be cancelled.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents.Companion.instance
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.games.SpleefMinigame
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask

object SpleefTasks {
    val pluginInstance = instance

    private var restoreBlocksTask: BukkitTask? = null
    private fun restoreBlocksTaskCancel() {
        restoreBlocksTask?.cancel()
    }

    private var decreaseHealthTask: BukkitTask? = null
    fun decreaseHealthTaskCancel() {
        decreaseHealthTask?.cancel()
    }
    fun decreaseHealth() {
        val game = pluginInstance.currentMinigame as SpleefMinigame
        // The snapshot is walked so that eliminations during a pass don't change the list being
        // iterated, and the contains check below skips players who are already out.
        val copy = ArrayList(game.playersPlaying)
        // The first pass runs after 20 ticks, then every 80 ticks (4 seconds).
        decreaseHealthTask = Bukkit.getScheduler().runTaskTimer(pluginInstance, Runnable {
            copy.forEach {
                if (!game.playersPlaying.contains(it)) {
                    return@forEach
                }
                val damage = 2
                val health = it.health
                // Two health is one heart. At 3 health the player drops to 1, but at 2 or less the
                // hit would reach zero, so the player is eliminated instead of being set to 0.
                if (health - damage > 0) {
                    it.health = health - damage
                } else {
                    game.eliminatePlayer(it, EliminationType.REGULAR)
                }
            }
        }, 20L, 4 * 20L)
    }
    private var checkPositionTask: BukkitTask? = null
    fun checkPositionTaskCancel() {
        checkPositionTask?.cancel()
    }

    fun checkPosition() {
        val game = instance.currentMinigame as SpleefMinigame
        checkPositionTask = Bukkit.getScheduler().runTaskTimer(instance, {
            // Fallers are collected here and eliminated only after the loop over playersPlaying
            // has finished.
            val playerToRemove = mutableListOf<Player>()
            for (player in game.playersPlaying) {
                if (instance.currentMinigame != null) {
                    if (player.location.blockY < game.height) {
                        if (game.gameStatus == GameStatus.RUNNING) {
                            playerToRemove.add(player)
                        } else {
                            // Before the game is running, falling below the height just sends the
                            // player back to the entrance.
                            player.teleport(game.entrance)
                        }
                    }
                } else break
            }
            playerToRemove.forEach {
                game.eliminatePlayer(it, EliminationType.REGULAR)
            }
            // With one player left, the game finishes with that player as winner; with none left,
            // it finishes with no winner.
            if (game.gameStatus == GameStatus.RUNNING) {
                if (game.playersPlaying.size == 1) {
                    game.finishGame(FinishType.REGULAR, listOf(game.playersPlaying.first()))
                } else if (game.playersPlaying.size == 0) {
                    game.finishGame(FinishType.REGULAR)
                }
            }
        } , 10L , 10L)
    }
}
