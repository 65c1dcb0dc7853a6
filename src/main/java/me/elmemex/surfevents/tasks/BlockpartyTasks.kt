/*
 * Drives the Blockparty round loop as a chain of delayed tasks, each scheduling the next.
 * intervalTask builds the floor, startRound hands out the target wool, and finishRound clears the
 * other blocks and loops back to intervalTask. actionBar runs beside each round as a countdown,
 * and checkPosition eliminates fallen players on its own timer. Every handle field keeps only its
 * newest task, so a cancel call stops just the latest one.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.games.BlockpartyMinigame
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.scheduler.BukkitTask

object BlockpartyTasks {
    val pluginInstance = SurfEvents.instance

    private var finishRoundTask: BukkitTask? = null
    fun finishRoundTaskCancel() { finishRoundTask?.cancel() }
    /**
     * After game.delay ticks this resolves the round and restarts the cycle. With delay 40 and
     * timeLimit 30, later rounds last 35, 30 and then 25 ticks, after which the check fails and
     * the delay stays fixed.
     */
    private fun finishRound(block: Material) {
        val game = pluginInstance.currentMinigame as BlockpartyMinigame

        finishRoundTask = Bukkit.getScheduler().runTaskLater(pluginInstance,
            Runnable {
                game.onlyOneType(block)
                game.playersPlaying.forEach { it.inventory.clear() }

                //Decrease time by 5 ticks.
                if (game.delay >= game.timeLimit) { game.delay -= 5}
                intervalTask()
                // Stops the per-second bar started with this round, so the next round's actionBar
                // does not run alongside it.
                cancelActionBar()
            }, game.delay)
    }

    private var startRoundTask: BukkitTask? = null
    fun startRoundTaskCancel() { startRoundTask?.cancel() }
    /**
     * The player-count check runs before scheduling, so with one or zero players left the game
     * ends at once and no further round is queued.
     */
    private fun startRound() {
        val game = pluginInstance.currentMinigame as BlockpartyMinigame


        //If theres only one contestant, the game is over.
        if (game.playersPlaying.size <= 1) {
            game.finishGame(FinishType.REGULAR, game.playersPlaying.toList())
            return
        }

        startRoundTask = Bukkit.getScheduler().runTaskLater(pluginInstance, Runnable {
            val sortedBlock = BlockpartyMinigame.randomWool()

            game.playersPlaying.forEach {
                // Fills hotbar slots 0 to 8 with the target wool so players can see which colour
                // survives.
                repeat(9) { i ->
                    it.inventory.setItem(i, ItemStack(sortedBlock))
                }
            }

            finishRound(sortedBlock)
            actionBar()
        }, (game.intervalTime * 20L))
    }

    private var intervalTask: BukkitTask? = null
    fun intervalTaskCancel() { intervalTask?.cancel() }
    /**
     * Waits intervalTime seconds (times 20 ticks), rebuilds the floor from the schematic or random
     * blocks, then waits another intervalTime inside startRound.
     */
    fun intervalTask() {
        val game = pluginInstance.currentMinigame as BlockpartyMinigame

        intervalTask = Bukkit.getScheduler().runTaskLater(pluginInstance, Runnable {
            if (game.schematic) {
                game.pasteSchematic()
            } else {
                game.randomBlocks()
            }

            startRound()
        }, game.intervalTime * 20L)
    }

    private var checkPositionTask: BukkitTask? = null
    fun checkPositionTaskCancel() { checkPositionTask?.cancel() }
    /**
     * Every 10 ticks, any player whose block Y is below corner1's Y is eliminated.
     */
    fun checkPosition() {
        val game = SurfEvents.instance.currentMinigame as BlockpartyMinigame

        checkPositionTask = Bukkit.getScheduler().runTaskTimer(SurfEvents.instance, Runnable {
            val playersToEliminate = mutableListOf<Player>()

            val iterator = game.playersPlaying.iterator()

            while (iterator.hasNext() && SurfEvents.instance.currentMinigame != null) {
                val player = iterator.next()

                if (player.location.blockY < game.corner1.blockY) {
                    playersToEliminate.add(player)
                }
            }

            // Eliminations run only after the loop has finished walking playersPlaying, so the
            // iteration is complete before any eliminatePlayer call.
            playersToEliminate.forEach {
                game.eliminatePlayer(it, EliminationType.REGULAR)
            }
        }, 10L, 10L)
    }

    private var actionBarTask: BukkitTask? = null
    fun cancelActionBar() { actionBarTask?.cancel() }
    fun actionBar() {
        val game = SurfEvents.instance.currentMinigame as BlockpartyMinigame


        // One bar per whole second of the round. For example, a delay of 60 ticks gives 3 bars,
        // then 2, 1 and 0 over the next seconds. The count holds at 0 until finishRound cancels
        // the task.
        var size = (game.delay / 20).toInt()

        actionBarTask = Bukkit.getScheduler().runTaskTimer(SurfEvents.instance, Runnable {
            val message = "▓".repeat(size)
            VisualUtils.sendActionBar(message, game.playersPlaying)
            VisualUtils.sendAudio("block.note_block.iron_xylophone", game.playersPlaying)

            if (size >= 1) {
                size--
            }
        }, 0L, 20L)
    }

}
