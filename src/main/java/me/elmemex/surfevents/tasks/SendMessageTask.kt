/*
 * Sends one color-translated message to a player when run; nothing is sent if the plugin's
 * audience is null.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.FileUtils
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitRunnable

class SendMessageTask(val player: Player, val message: String) : BukkitRunnable() {
    override fun run() {
        val audience = SurfEvents.instance.audience
        audience?.player(player)?.sendMessage(FileUtils.translateColors(message))
    }
}
