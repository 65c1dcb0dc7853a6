/*
 * Blocks commands for minigame participants unless the command is in the game's allowed list, and
 * sends them the disabled-command message; admins and non-participants are never blocked.
 */
package me.elmemex.surfevents.events.commons

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.Functions
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerCommandPreprocessEvent

object CommandEvents : Listener {

    @EventHandler
    fun playerUseCommand(event: PlayerCommandPreprocessEvent){
        if (Functions.isAdmin(event.player)) return

        val cmd = event.message
        val game = SurfEvents.instance.currentMinigame
        val args = cmd.split(" ")

        // Only the first token is checked, with its slash removed: "/spawn home" is looked up as
        // "spawn".
        if (args[0].removePrefix("/") !in game!!.allowedCommands){
            if (event.player in game.playersPlaying || event.player in game.playersSpectating){
                event.isCancelled = true
                VisualUtils.sendComponent(game.disabledCommandMessage, event.player)
            }
        }
    }
}
