/*
 * Schedules the delayed steps of a Paintball round: spawn invincibility, the end-of-time score
 * check and the tie-break deadline. Each task handle is kept in its own field so the matching
 * cancel method can stop it. Every scheduling method casts `currentMinigame` to
 * `PaintballMinigame`, so a Paintball game must be current when it is called. Delays are given in
 * seconds and multiplied by 20 to get ticks.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.games.PaintballMinigame
import me.elmemex.surfevents.utils.AdventureUtils
import me.elmemex.surfevents.utils.FileUtils
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask

object PaintballTasks {
    val pluginInstance: SurfEvents = SurfEvents.instance
    /**
     * This holds only the most recently scheduled invincibility task, so `invincibleTaskCancel`
     * stops just that one.
     */
    private var invincibleTask: BukkitTask? = null
    private var finishGameTask: BukkitTask? = null
    private var tieBreak: BukkitTask? = null
    fun invincibleTaskCancel(){
        invincibleTask?.cancel()
    }

    fun invincible(player: Player){
        val game = pluginInstance.currentMinigame as PaintballMinigame
        // For a player missing from `shootersPlaying` this is null and no flag changes, but the
        // delayed task is still scheduled.
        val playerAsShooter = game.shootersPlaying[player]
        playerAsShooter?.isInvincible = true
        invincibleTask = Bukkit.getScheduler().runTaskLater(pluginInstance, Runnable {
            playerAsShooter?.isInvincible = false
        },game.invincibleTime.toLong() * 20)
    }

    fun finishGameTaskCancel(){
        finishGameTask?.cancel()
    }

    fun finishGame(){
        val game = pluginInstance.currentMinigame as PaintballMinigame
        finishGameTask = Bukkit.getScheduler().runTaskLater(pluginInstance, Runnable {
            // `maxBy` needs at least one team. With scores 5, 5 and 3 the highest score is 5, two
            // teams match, and play moves to the tie break.
            val highestScore = game.teams.values.maxBy { it.score }.score
            val teams = game.teams.filter { it.value.score == highestScore }.keys
            if(teams.size > 1){
                // During the tie break the timer in `tieBreak` ends the game with `TIMELMIT` once
                // `tie-break-time` seconds have passed.
                game.finalKill = true
                tieBreak()
                val msg = FileUtils.translateColors(game.lastKillMessage)
                AdventureUtils.sendComponentToPlayers(game.playersPlaying, msg)
            }
            else{
                game.getWinners()
            }
        }, game.gameTime * 20L)
    }

    fun cancelTieBreak(){
        tieBreak?.cancel()
    }

    fun tieBreak(){
        val game = SurfEvents.instance.currentMinigame as PaintballMinigame
        tieBreak = Bukkit.getScheduler().runTaskLater(SurfEvents.instance, Runnable {
            game.finishGame(FinishType.TIMELMIT)
        }, game.gameFile.getInt("tie-break-time") * 20L)
    }

}
