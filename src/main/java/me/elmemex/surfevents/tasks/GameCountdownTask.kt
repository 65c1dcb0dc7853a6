/*
 * Counts down on titles before a minigame starts and then launches that game's own tasks. Each run
 * shows the current number with a level-up sound and decrements it. When the count passes zero it
 * clears the title and starts the Blockparty or Spleef tasks. If no minigame is current, it
 * cancels without starting anything.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.events.SpleefEvents
import me.elmemex.surfevents.games.BlockpartyMinigame
import me.elmemex.surfevents.games.SpleefMinigame
import me.elmemex.surfevents.utils.MiniGame
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.scheduler.BukkitRunnable

class GameCountdownTask(val game: MiniGame, startDelay: Int) : BukkitRunnable() {
    var delay: Int = startDelay

    override fun run() {
        if (SurfEvents.instance.currentMinigame != null) {
            VisualUtils.sendTitle(
                game.gameFile.getString("title-message", "Starting in").toString(),
                delay.toString(),
                game.playersPlaying
            )

            VisualUtils.sendAudio("minecraft:entity.player.levelup", game.playersPlaying)
            delay--

            if (delay == -1) {
                VisualUtils.sendTitle("","", game.playersPlaying)
                if (game is BlockpartyMinigame) {
                    BlockpartyTasks.checkPosition()
                    BlockpartyTasks.intervalTask()
                }

                if (game is SpleefMinigame) {
                    SpleefTasks.decreaseHealth()
                    // The Spleef listener is registered only once play begins, so its events have
                    // no effect during the countdown.
                    SurfEvents.instance.server.pluginManager.registerEvents(SpleefEvents, SurfEvents.instance)
                }
                cancel()
            }
        } else {
            cancel()
        }
    }
}
