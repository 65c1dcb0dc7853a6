/*
 * Snapshots a player's level, xp, health, maximum health and game mode before an event, both in
 * memory and in a per-UUID JSON file under the plugin data folder, and puts them back afterwards.
 * restorePlayerInfo reads only the in-memory map, while readStatsFromJson reads the file, so the
 * file can still be read when the map has no entry. Both paths remove the map entry and delete the
 * file, so each snapshot is consumed once.
 */
package me.elmemex.surfevents.utils

import com.google.common.reflect.TypeToken
import com.google.gson.Gson

import java.io.File

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.data.PlayerInfo
import me.elmemex.surfevents.tasks.AsyncTasks

import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.attribute.Attribute
import org.bukkit.entity.Player

object InventoryUtils {

    /**
     * Keyed by the Player object, so a lookup needs the same Player instance that was saved.
     */
    private val infos = mutableMapOf<Player, PlayerInfo>()

    fun savePlayerInfo(player: Player) {
        // A player without a max-health attribute gets no snapshot at all.
        val maxLife = player.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.baseValue

        if (maxLife != null){
            val info = PlayerInfo(player.level, player.exp, player.health, maxLife, player.gameMode.name)
            val json = Gson().toJson(info)
            val jsonFilePath = "data/info/${player.uniqueId}.json"
            val file = File(SurfEvents.instance.dataFolder, jsonFilePath)

            // The first save creates the folders, and writeText overwrites any older snapshot.
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }

            file.writeText(json)

            this.infos[player] = info


            // XP is cleared only after the snapshot is written, and restore checks the same flag
            // before giving it back.
            if (SurfEvents.instance.config.getBoolean("remove-exp", false)){
                player.exp = 0F
                player.level = 0
            }
        }else{
            println("[SurfEvents] Error trying to save player info on surfevents: Invalid maximum life value.")
        }

    }

    fun readStatsFromJson(player: Player): PlayerInfo? {
        val jsonFilePath = "data/info/${player.uniqueId}.json"
        val file = File(SurfEvents.instance.dataFolder, jsonFilePath)

        if (!file.exists()) {
            return null
        }

        val json = file.readText()
        // The TypeToken gives Gson the target type for deserialising.
        val type = object : TypeToken<PlayerInfo>() {}.type
        val info: PlayerInfo = Gson().fromJson(json, type)

        // Reading the file consumes the snapshot, in the map and on disk.
        this.infos.remove(player)
        file.delete()

        return info
    }

    fun restorePlayerInfo(player: Player) {
        val info = infos[player]

        if (info != null){

            // Applied 5 ticks, about a quarter second, later.
            Bukkit.getScheduler().runTaskLater(SurfEvents.instance, Runnable {
                if (SurfEvents.instance.config.getBoolean("remove-exp", false)) {
                    player.level = info.level
                    player.exp = info.xp
                    SurfEvents.instance.logSystem?.write("${player.name} info was restored with ${info.xp} xp and ${info.level} levels.")
                }

                val maxLife = info.maxLife

                // Bukkit throws IllegalArgumentException when health is outside zero to max
                // health, so on failure the code falls back to max health and otherwise gives up.
                try {
                    player.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.baseValue = maxLife
                    player.health = info.life
                }catch (e: IllegalArgumentException){
                    if (SurfEvents.instance.debug) SurfEvents.instance.logger.warning("Error retrieving ${player.name} health. The player health will be set as its maximum value.")
                    try {
                        player.health = info.maxLife
                    }catch (e:IllegalArgumentException){
                        if (SurfEvents.instance.debug) SurfEvents.instance.logger.warning("Error setting ${player.name} health. No restoration will be done.")
                    }
                }

            }, 5L)

            // The game mode is changed right away, outside the delayed task, and valueOf throws if
            // the stored name is not a GameMode constant.
            AsyncTasks.changeGamemodeTask(player, GameMode.valueOf(info.gamemode))

            // The file and map entry are cleared before the delayed task runs, and that task keeps
            // its own reference to the info.
            val file = File(SurfEvents.instance.dataFolder, "data/info/${player.uniqueId}.json")
            file.delete()

            this.infos.remove(player)
            SurfEvents.instance.logSystem?.write("${player.name} info successfully restored.")
        }
    }
}
