/*
 * Drives the rounds of a sumo game with scheduler tasks, either as one-on-one fights or as free
 * for all. checkPosition watches for players below the arena height: in free for all it eliminates
 * them directly, and otherwise handleRound ends the fight on the next tick. finishRound is a
 * per-fight time limit that eliminates the fighters when it expires. intervalFight waits two
 * seconds, then pairs the next fighters or finishes the game. handleRound cancels the pending
 * finishRound so that a decided fight is not also timed out.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents.Companion.instance
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.games.SumoMinigame
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask

object SumoTasks {
    private val pluginInstance = instance

    private var handleRoundTask: BukkitTask? = null
    fun handleRoundTaskCancel() {
        handleRoundTask?.cancel()
    }

    /**
     * Runs on the next tick. It resets the game time, eliminates the player if they are still a
     * current fighter, lets the game close the round and cancels the pending timeout.
     */
    fun handleRound(player: Player) {
        val game = pluginInstance.currentMinigame as SumoMinigame
            handleRoundTask = Bukkit.getScheduler().runTask(pluginInstance, Runnable {
            game.time = 0
            if (game.currentFighters.contains(player)) {
                game.currentFighters.remove(player)
                game.eliminatePlayer(player, EliminationType.REGULAR)
            }
            game.finishRoundGame()
            finishRoundTaskCancel()
        })
    }

    private var finishRoundTask: BukkitTask? = null

    fun finishRoundTaskCancel() {
        finishRoundTask?.cancel()
    }

    fun finishRound() {
        val game = pluginInstance.currentMinigame as SumoMinigame
        // Copy of the fighters at scheduling time; these are the players eliminated when the limit
        // expires.
        val copyFighters = ArrayList(game.currentFighters)
        // The delay is the "time" setting in seconds, 30 if absent, so 600 ticks by default.
        finishRoundTask = Bukkit.getScheduler().runTaskLater(pluginInstance, Runnable {
            if (game.freeForAll) {
                game.finishGame(FinishType.TIMELMIT)
            } else {
                copyFighters.forEach {
                    game.eliminatePlayer(it, EliminationType.REGULAR)
                    game.currentFighters.clear()
                }
                intervalFight()
            }
        }, (20 * game.gameFile.getInt("time", 30).toLong()))
    }

    private var intervalFightTask: BukkitTask? = null

    fun intervalFightTaskCancel() {
        intervalFightTask?.cancel()
    }

    fun intervalFight() {
        val game = pluginInstance.currentMinigame as SumoMinigame
        intervalFightTask = Bukkit.getScheduler().runTaskLater(pluginInstance, Runnable {
            // With two or more waiting fighters, the next two are popped into a fight. A lone
            // fighter joins the winners, who then become the new fighter pool. No fighters and no
            // winners ends the game without a winner. Several winners start the next bracket, and
            // a single winner wins.
            if (game.fighters.size > 1) {
                game.startFight(game.fighters.pop(), game.fighters.pop())
            } else if (game.fighters.size == 1 && game.winners.size >= 1) {
                game.winners.add(game.fighters.first())
                game.fighters.clear()
                game.fighters.addAll(game.winners)
                game.winners.clear()
                game.startFight(game.fighters.pop(), game.fighters.pop())
            } else if (game.fighters.size < 1 && game.winners.size < 1) {
                game.finishGame(FinishType.REGULAR)
            } else if (game.winners.size > 1) {
                game.fighters.clear()
                game.fighters.addAll(game.winners)
                game.winners.clear()
                game.startFight(game.fighters.pop(), game.fighters.pop())
            } else if (game.winners.size == 1) {
                game.finishGame(FinishType.REGULAR, listOf(game.winners.first()))
            } else {

                // Reached only with one waiting fighter and no winners, for example fighters 1 and
                // winners 0, so that fighter is named winner.
                if (game.fighters.first() != null) {
                    game.finishGame(FinishType.REGULAR, listOf(game.fighters.first()))
                } else {
                    game.finishGame(FinishType.REGULAR)
                }
            }
        }, 2 * 20)
    }

    private var checkPositionTask: BukkitTask? = null

    fun checkPositionTaskCancel() {
        checkPositionTask?.cancel()
    }

    fun checkPosition() {
        val game = instance.currentMinigame as SumoMinigame
        checkPositionTask = Bukkit.getScheduler().runTaskTimer(instance, Runnable {
            // Runs every 10 ticks after a 10-tick delay. The set copy keeps eliminations inside
            // the loop from changing the collection being walked.
            val players = if (game.freeForAll) game.playersPlaying.toSet() else game.currentFighters.toSet()
            for (player in players) {
                if (instance.currentMinigame != null) {
                    if (player.location.blockY < game.height) {
                        if (game.gameStatus == GameStatus.RUNNING) {
                            if (game.freeForAll) {
                                game.eliminatePlayer(player, EliminationType.REGULAR)
                            } else {
                                // The break means at most one fall per sweep starts handleRound,
                                // which ends the whole round.
                                handleRound(player)
                                break
                            }
                        }
                    }
                } else break
            }
        }, 10L, 10L)
    }
}
