/*
 * Runs two timers for a boat race. One ends the game with the time-limit finish type after
 * gameTime seconds. The other polls every 3 ticks for the first player inside the corner1–corner2
 * region, who finishes the game as the winner.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.games.BoatRaceMinigame
import me.elmemex.surfevents.utils.Functions
import org.bukkit.Bukkit
import org.bukkit.scheduler.BukkitTask

object BoatRaceTasks {

    private var finishGameTask: BukkitTask? = null
    fun finishGameTaskCancel() { finishGameTask?.cancel() }
    fun finishGame() {
        val game = SurfEvents.instance.currentMinigame as BoatRaceMinigame
        finishGameTask = Bukkit.getScheduler().runTaskLater(SurfEvents.instance, Runnable{
            game.finishGame(FinishType.TIMELMIT)
        }, (game.gameTime * 20L))
    }

    private var checkPositionTask: BukkitTask? = null
    fun checkPositionTaskCancel() { checkPositionTask?.cancel() }
    fun checkPosition() {
        val game = SurfEvents.instance.currentMinigame as BoatRaceMinigame
        checkPositionTask = Bukkit.getScheduler().runTaskTimer(SurfEvents.instance, Runnable {
            // Iterates over a snapshot list, so finishGame can change playersPlaying without
            // disturbing this loop. The loop also re-reads currentMinigame on each step and stops
            // as soon as it becomes null.
            val playersCopy = game.playersPlaying.toList()
            val iterator = playersCopy.iterator()
            while (iterator.hasNext() && SurfEvents.instance.currentMinigame != null) {
                val player = iterator.next()
                val location = player.location

                if (Functions.isPlayerInsideLocation(location, game.corner1, game.corner2)) {
                    game.finishGame(FinishType.REGULAR, listOf(player))
                }
            }
        }, 3L, 3L)

    }
}
