/*
 * Every second, after a one-second delay, this gives the game's scoreboard to all playing and
 * spectating players and then refreshes its scores.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import org.bukkit.Bukkit
import org.bukkit.scheduler.BukkitTask

object ScoreboardTasks {
    private var updateScoreboardTask: BukkitTask? = null
    fun updateScoreboardTaskCancel(){
        updateScoreboardTask?.cancel()
    }
    fun updateScoreboard(){
        // The game is read once, here, so the timer keeps serving this game even after
        // `currentMinigame` changes.
        val game = SurfEvents.instance.currentMinigame
        updateScoreboardTask = Bukkit.getScheduler().runTaskTimer(SurfEvents.instance, Runnable {
            val scoreboard = game?.scoreboard?.getScoreboard()
            if(game != null && scoreboard != null) {
                game.playersPlaying.forEach { player ->
                    player.scoreboard = scoreboard
                }
                game.playersSpectating.forEach { player ->
                    player.scoreboard = scoreboard
                }
            }
            game?.scoreboard?.updateScores()
        }, 20L, 20L)//Ticks. 1 second is equal to 20 ticks
    }
}
