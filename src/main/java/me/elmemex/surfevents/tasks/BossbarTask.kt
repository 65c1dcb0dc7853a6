/*
 * Refreshes a minigame's boss bar on each run and counts game.currentDelay down by one. During
 * WARMUP the text comes from bossbar-message. In any other status it comes from
 * bossbar-starting-message, and a click sound plays as well.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.utils.MiniGame
import me.elmemex.surfevents.utils.PlaceholderUtils
import me.elmemex.surfevents.visual.VisualUtils
import net.kyori.adventure.bossbar.BossBar
import org.bukkit.scheduler.BukkitRunnable

class BossbarTask(val game: MiniGame) : BukkitRunnable()  {

    override fun run() {
        val message: String
        if (game.gameStatus == GameStatus.WARMUP) {
            message = PlaceholderUtils.replacePlaceholders(
                PlaceholderUtils.replacePlaceholders(
                    game.gameFile.getString("bossbar-message").toString(),
                    "%delay%", game.currentDelay.toString()),
                "%remaining_players%", (game.startingWith - game.playersPlaying.size).toString())
        } else {
            VisualUtils.sendAudio("minecraft:ui.button.click", game.playersPlaying)

            message = PlaceholderUtils.replacePlaceholders(
                game.gameFile.getString("bossbar-starting-message").toString(),
                "%delay%", game.currentDelay.toString())
        }


        game.bossBar?.currentMessage = message
        // The name is upper-cased before BossBar.Color.valueOf, so "red" becomes RED. An unknown
        // name makes valueOf throw IllegalArgumentException.
        game.bossBar?.currentColor = BossBar.Color.valueOf(
            game.gameFile.getString("bossbar-color", "BLUE").toString().uppercase())
        game.bossBar?.updateName()

        game.currentDelay--

    }
}
