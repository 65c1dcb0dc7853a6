/*
 * A runnable that, on each run, asks its game whether to start.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.utils.MiniGame
import org.bukkit.scheduler.BukkitRunnable

class startingTask(val game: MiniGame) : BukkitRunnable() {

    override fun run() {
        game.checkToStartGame()
    }
}
