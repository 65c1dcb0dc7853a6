/*
 * Keeps spectators near the spectator spawn. On each run, any spectator at or beyond
 * `spectators-maximum-distance` blocks from it (100 by default) is teleported back and sent the
 * configured spectator message.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.MiniGame
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.scheduler.BukkitRunnable

class SpectatorsCheckTask(val game: MiniGame) : BukkitRunnable(){
    /**
     * The spawn, the distance limit and the message are all read once, when the task is built.
     */
    private val spectatorsSpawn = FileUtils.getLocationFromFile(game.gameName, "spectators")
    val distance = game.gameFile.getInt("spectators-maximum-distance", 100)
    val message = "${SurfEvents.instance.config.getString("spectator-message")}"
    override fun run() {
        for(player in game.playersSpectating){
            val playerLoc = player.location
            if(playerLoc.distance(spectatorsSpawn) >= distance){
                player.teleport(spectatorsSpawn)
                VisualUtils.sendComponent(message, player)
            }
        }
    }
}
