/*
 * Repeats a game announcement on a timer, then keeps asking the game whether it can start.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.MiniGame
import org.bukkit.Bukkit
import org.bukkit.scheduler.BukkitTask

object GameAnnounceTask {
    private val plugin = SurfEvents.instance


    private var announceTimer: BukkitTask? = null
    fun announceTimerCancel() { announceTimer?.cancel() }
    fun announceGameTimer(game: MiniGame) {
        // Both values are stored as strings and parsed with toInt.
        val delay = game.gameFile.getString("announcement-time")?.toInt()
        var count = game.gameFile.getString("announcements")?.toInt()

        // The first run fires immediately and later runs fire every delay seconds. With
        // announcements 3 and time 30, messages go out at 0, 30 and 60 s, and checkToStartGame
        // runs at 90 s and every 30 s after that until the task is cancelled.
        announceTimer = Bukkit.getScheduler().runTaskTimer(
            plugin,
            Runnable {
                if (count!! > 0) {
                    game.announceMessage()
                    count = count!! - 1
                } else {
                    game.checkToStartGame()
                }
            }, 0L, delay!! * 20L
        )
    }
}
