/*
 * Drives a boss-bar countdown for a minigame. Each run writes the `bossbar-ingame-message` text
 * with `%delay%` replaced by the current delay, then lowers the delay by one while it is above
 * zero. At zero the outcome depends on the game type. Sumo and the default branch clear the
 * message, Parkour keeps showing it, and Topkiller and Paintball switch to the tie-break message.
 * Every run ends by refreshing the bar name.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.games.PaintballMinigame
import me.elmemex.surfevents.games.ParkourMinigame
import me.elmemex.surfevents.games.SumoMinigame
import me.elmemex.surfevents.games.TopkillerMinigame
import me.elmemex.surfevents.utils.MiniGame
import me.elmemex.surfevents.utils.PlaceholderUtils
import org.bukkit.scheduler.BukkitRunnable

class GameTimer(val game: MiniGame) : BukkitRunnable() {

    var delay: Int? = game.time
    override fun run() {
        // The message is built before the decrement, so the bar shows the value from before this
        // run; with delay 3 it shows 3, and then delay becomes 2.
        val message = PlaceholderUtils.replacePlaceholders("${game.gameFile.getString(
            "bossbar-ingame-message")}", "%delay%", delay.toString())
        game.bossBar?.currentMessage = message
        if(game is SumoMinigame) {
            if (delay!! > 0) {
                delay = delay?.minus(1)
            }else{
                game.bossBar?.currentMessage = ""
                game.bossBar?.updateName()
            }
        }else if(game is ParkourMinigame) {
            if(delay!! > 0){
                delay = delay?.minus(1)
            }
        }
        else if(game is TopkillerMinigame  || game is PaintballMinigame) {
            if(delay!! <= 0){
                // This replaces the countdown text set at the top of the run for as long as delay
                // stays at zero.
                game.bossBar?.currentMessage = "${game.gameFile.getString("tie-break-message")}"
                game.bossBar?.updateName()
            }else{
                delay = delay?.minus(1)
            }
        }
            else{
            if(delay!! > 0) {
                delay = delay?.minus(1)
            }
            else{
                game.bossBar?.currentMessage = ""
            }
        }
        // This runs for every game type; the Sumo and tie-break branches have already refreshed
        // once in the same run.
        game.bossBar?.updateName()
    }

}
