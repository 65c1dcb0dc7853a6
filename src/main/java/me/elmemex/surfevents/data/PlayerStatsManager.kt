/*
 * Stores one PlayerRecord per uuid as a pretty-printed JSON file in a subfolder of the plugin data
 * folder. The public getPlayerStats and updateStats pass through private helpers that build the
 * file path from dirPath.
 */
package me.elmemex.surfevents.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import me.elmemex.surfevents.SurfEvents

class PlayerStatsManager (jsonFilesPath: String) {

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private var dirPath: String? = null

    init {
        this.dirPath = jsonFilesPath
        val directory = File(SurfEvents.instance.dataFolder, jsonFilesPath)
        // The subfolder is created at construction, relative to SurfEvents.instance.dataFolder, so
        // the plugin instance must already exist.
        if (!directory.exists()) {
            directory.mkdirs()
            directory.createNewFile()
        }
    }

    // Leer estadísticas de un jugador desde JSON
    private fun readStats(uuid: String): PlayerRecord? {
        return readStatsFromJson(uuid)
    }

    // Obtener estadísticas de un jugador
    fun getPlayerStats(uuid: String): PlayerRecord? {
        return readStats(uuid)
    }

    // Actualizar estadísticas de un jugador en JSON
    fun updateStats(uuid: String, newData: PlayerRecord) {
        updateStatsInJson(uuid, newData)
    }

    // Leer estadísticas desde JSON
    private fun readStatsFromJson(uuid: String): PlayerRecord? {
        this.dirPath?.let {
            val file = File(SurfEvents.instance.dataFolder, "$it/$uuid.json")
            // A uuid with no file yet yields null rather than an empty record.
            if (!file.exists()) {
                return null
            }
            val json = file.readText()
            val type = object : TypeToken<PlayerRecord>() {}.type
            return gson.fromJson(json, type)
        }
        return null
    }

    // Actualizar estadísticas en JSON
    private fun updateStatsInJson(uuid: String, newData: PlayerRecord) {
        val json = gson.toJson(newData)
        this.dirPath?.let {
            val file = File(SurfEvents.instance.dataFolder, "$it/$uuid.json")
            // mkdirs on the parent recreates the subfolder if it was removed after construction.
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            // writeText replaces the whole file, so the record passed in overwrites any earlier
            // one without merging.
            file.writeText(json)
        }
    }

}
