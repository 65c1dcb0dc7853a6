/*
 * Runs the timed parts of a Parkour game. `finishGame` ends the game with `TIMELMIT` once
 * `time-limit` seconds have passed. `checkPosition` starts a repeating scan 10 ticks later,
 * running every `position-check-delay` ticks (3 by default). The scan marks players who fall below
 * `height`, and also those standing in water when `eliminate-water` is set. Each other player
 * standing on a pressure plate gets a checkpoint update when checkpoints are in use. Marked
 * players are then eliminated, or sent back to the entrance when `restart-instead-of-eliminate` is
 * true.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.games.ParkourMinigame
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask

object ParkourTasks {
    private val pluginInstance: SurfEvents = SurfEvents.instance
    private var finishGameTask: BukkitTask? = null
    private var checkPositionTask: BukkitTask? = null

    fun finishGameTaskCancel(){
        finishGameTask?.cancel()
    }

    fun finishGame(){
        val game = pluginInstance.currentMinigame as ParkourMinigame
        val time = game.gameFile.getInt("time-limit")
        finishGameTask = Bukkit.getScheduler().runTaskLater(pluginInstance, Runnable {
            game.finishGame(FinishType.TIMELMIT)
        }, time.toLong() * 20)
    }

    fun checkPositionTaskCancel(){
        checkPositionTask?.cancel()
    }
    fun checkPosition(){
        val game = SurfEvents.instance.currentMinigame as ParkourMinigame
        // These settings are read once, when the task is scheduled; later config changes take
        // effect only on the next `checkPosition` call.
        val water = game.gameFile.getBoolean("eliminate-water")
        val respawn = game.gameFile.getBoolean("restart-instead-of-eliminate")
        val height = game.gameFile.getInt("height")
        checkPositionTask = Bukkit.getScheduler().runTaskTimer(SurfEvents.instance, Runnable {
            // Players are collected here and handled only after the loop over `playersPlaying` has
            // finished.
            val playersToEliminate = ArrayList<Player>()
            for(player in game.playersPlaying){
                // The scan stops as soon as no minigame is current.
                if(SurfEvents.instance.currentMinigame == null) break
                if(water){
                    // The check uses the block at the player's feet. For example, with height 60 a
                    // player at y 59.5 is marked even if not in water.
                    if (player.location.block.type == Material.WATER || player.location.y < height) {
                        playersToEliminate.add(player)
                    }
                    else {
                        // Any material whose name contains `PRESSURE_PLATE` counts, so every plate
                        // variant acts as a checkpoint.
                        if (game.useCheckpoint && player.location.block.type.name.contains("PRESSURE_PLATE")) {
                            game.updateCheckpoint(player)
                        }
                    }

                }
                else {
                    if (player.location.y < height) {
                        playersToEliminate.add(player)
                    }
                    else {
                        if (game.useCheckpoint && player.location.block.type.name.contains("PRESSURE_PLATE")) {
                            game.updateCheckpoint(player)
                        }
                    }
                }
            }
            for(player in playersToEliminate){
                if(!respawn) {
                    game.eliminatePlayer(player, EliminationType.REGULAR)
                }else{
                    // In restart mode, a player who falls stays in the game and can be marked
                    // again on a later scan.
                    player.teleport(game.entrance)
                }
            }
        }, 10, game.gameFile.getInt("position-check-delay",3).toLong())//Ticks. 1 second is equal to 20 ticks
    }
}
