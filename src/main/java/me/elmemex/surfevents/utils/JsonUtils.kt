/*
 * Moves plugin data between JSON files and game objects: item maps and block maps are serialized
 * through SerializeUtils and parsed back, while player stats are fetched from and saved to
 * statsManager off the main thread and copied into DataUtils.winsCache. Item maps are stored as an
 * array of Slot/Item objects, and block maps as one object keyed by "world,x,y,z". Block maps are
 * read into a CompletableFuture that callers must wait on.
 */
package me.elmemex.surfevents.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.data.PlayerRecord
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.block.data.BlockData
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import java.io.File
import java.util.concurrent.CompletableFuture

object JsonUtils {

    /**
     * Resolves the path against FileUtils.plugin's data folder and creates the file only when it
     * is absent, so repeated calls leave existing content alone.
     */
    fun createJsonFile(filePath: String) {
        val file = File(FileUtils.plugin.dataFolder, filePath)
        if (!file.exists()) {
            file.parentFile.mkdirs() // Ensure parent directory exists
            file.createNewFile()
        }
    }

    fun createJsonFile(file: File) {
        if (!file.exists()) {
            file.parentFile.mkdirs() // Ensure parent directory exists
            file.createNewFile()
        }
    }

    /**
     * Replaces the whole file content; the text is not checked as JSON.
     */
    fun saveJsonObject(file: File, jsonObject: String) {
        file.writeText(jsonObject)
    }

    private fun writeSerializedItemToJson(item: String, slot: Int): JsonObject {
        val jsonObject = JsonObject().apply {
            addProperty("Slot", slot)
            addProperty("Item", item)
        }
        return jsonObject
    }

    /**
     * Each map entry becomes one {Slot, Item} object in a pretty-printed array that overwrites the
     * file, so slot 0 holding a sword is written as Slot 0 plus the sword's serialized string.
     */
    fun saveItemMapToJsonFile(itemMap: Map<Int, ItemStack>, file: File) {
        val jsonArray = ArrayList<JsonObject>()
        itemMap.forEach { (slot, item) ->
            val itemSerialized = SerializeUtils.serializeItemstack(item)
            jsonArray.add(writeSerializedItemToJson(itemSerialized, slot))
        }
        val gson = GsonBuilder().setPrettyPrinting().create()
        val jsonString = gson.toJson(jsonArray)
        file.writeText(jsonString)
    }

    /**
     * A missing file gives an empty map after a console note; if a slot number appears twice, the
     * later entry wins.
     */
    fun readInventoryFromJson(file: File): MutableMap<Int, ItemStack>{
        val itemMap = mutableMapOf<Int, ItemStack>()

        if(!file.exists()){
            println("[Surf Events] You forgot to set the event kit.")
        } else {
            val jsonString = file.readText()
            // The top-level value must be a JSON array, or asJsonArray throws.
            val jsonArray = JsonParser.parseString(jsonString).asJsonArray

            jsonArray.forEach { jsonElement ->
                val jsonObject = jsonElement.asJsonObject

                val slot = jsonObject.get("Slot").asInt
                val itemSerialized = jsonObject.get("Item").asString

                val item = SerializeUtils.deserializeItemstack(itemSerialized)

                itemMap[slot] = item
            }
        }

        return itemMap
    }

    /**
     * Keys use block coordinates, so locations inside one block share a key and keep the last
     * BlockData; world "arena" at 10.7, 64.0, -3.2 becomes "arena,10,64,-4".
     */
    fun saveLocationMaterialMapToJson(locationMap: Map<Location, BlockData>, file: File) {
        val jsonMap = JsonObject()

        locationMap.forEach { (location, block) ->
            val locationKey = "${location.world!!.name},${location.blockX},${location.blockY},${location.blockZ}"
            val serializedBlock = SerializeUtils.serializeBlock(block) // Serialize BlockData to string
            jsonMap.addProperty(locationKey, serializedBlock)
        }

        val jsonString = Gson().toJson(jsonMap)
        file.writeText(jsonString)
    }

    /**
     * Returns at once: a common-pool task treats each .json file name as a player UUID and loads
     * that player's stats into the wins cache, and the success line prints after the scan even if
     * some files failed.
     */
    fun readPlayerRecordsFromJson(filesPath: String) {
        CompletableFuture.runAsync {
            val dir = File(SurfEvents.instance.dataFolder, filesPath)
            if (!dir.exists()) {
                dir.mkdirs() // Create the directory if it doesn't exist
            }

            val files = dir.listFiles()
            files?.forEach { file ->
                if (file.extension == "json") { // Ensure we're only reading JSON files
                    // One file's failure is logged and skipped so the remaining files are still
                    // loaded.
                    try {
                        val uuid = file.nameWithoutExtension
                        val stats = SurfEvents.instance.statsManager?.getPlayerStats(uuid)
                        if (stats != null) {
                            DataUtils.updateWinsCacheForPlayer(uuid, stats)
                        }
                    } catch (ex: Exception) {
                        println("[SurfEvents] Error trying to get stats from file ${file.nameWithoutExtension}.")
                    }
                }
            }
        }.thenRun {
            println("[SurfEvents] Wins cache updated successfully.")
        }
    }

    /**
     * The event type comes from the game's "event-type" config; when the config or key is absent,
     * toString turns null into the key "null".
     */
    fun updatePlayerWins(players: List<Player>, points: Int, gameName: String) {
        val type = SurfEvents.instance.configFiles[gameName]?.getString("event-type").toString()

        // The stats are read, changed and written back off the main thread, one call at a time,
        // so two concurrent calls for the same player keep both increments.
        Bukkit.getScheduler().runTaskAsynchronously(SurfEvents.instance) { -> synchronized(this) {
            players.forEach { player ->
                SurfEvents.instance.statsManager?.getPlayerStats(player.uniqueId.toString())?.let {
                    it.wins += points
                    // A null totalPlays stays null instead of starting at 1.
                    it.totalPlays = it.totalPlays?.plus(1)

                    // All four maps follow one pattern: add to an existing key, insert an absent
                    // key, or create the map when it is null; gameWins {"race": 3} with 2 points
                    // for race becomes {"race": 5}.
                    it.gameWins?.let { plays ->
                        if (plays.containsKey(gameName)) {
                            plays[gameName]?.let { current -> plays[gameName] = points + current }
                        } else {
                            plays[gameName] = points
                        }
                    } ?: run {
                        it.gameWins = mutableMapOf(gameName to points)
                    }

                    it.typeWins?.let { plays ->
                        if (plays.containsKey(type)) {
                            plays[type]?.let { current -> plays[type] = points + current }
                        } else {
                            plays[type] = points
                        }
                    } ?: run {
                        it.typeWins = mutableMapOf(type to points)
                    }

                    it.gamePlays?.let { plays ->
                        if (plays.containsKey(gameName)) {
                            plays[gameName]?.let { current -> plays[gameName] = 1 + current }
                        } else {
                            plays[gameName] = 1
                        }
                    } ?: run {
                        it.gamePlays = mutableMapOf(gameName to 1)
                    }

                    it.typePlays?.let { plays ->
                        if (plays.containsKey(type)) {
                            plays[type]?.let { current -> plays[type] = 1 + current }
                        } else {
                            plays[type] = 1
                        }
                    } ?: run {
                        it.typePlays = mutableMapOf(type to 1)
                    }

                    // The record is saved and then cached under the same UUID string; players with
                    // no stored record go to createNewPlayerData instead.
                    SurfEvents.instance.statsManager?.updateStats(player.uniqueId.toString(), it)
                    DataUtils.winsCache[player.uniqueId.toString()] = it
                } ?: run {
                    createNewPlayerData(player, points, gameName)
                }
            }
        } }
    }

    fun createNewPlayerData(player: Player, points: Int, gameName: String){
        val type = SurfEvents.instance.configFiles[gameName]?.getString("event-type").toString()
        // A first record starts with the points as wins, one play, and single-entry game and
        // event-type maps.
        val newData = PlayerRecord(player.name, points, 1, mutableMapOf(gameName to points), mutableMapOf(gameName to 1), mutableMapOf(type to points), mutableMapOf(type to 1))

        SurfEvents.instance.statsManager?.updateStats(player.uniqueId.toString(), newData)
        DataUtils.updateWinsCacheForPlayer(player.uniqueId.toString(), newData)
    }

    // Read the map from JSON file asynchronously
    fun deserializeLocationMaterialMapFromFile(file: File): CompletableFuture<Map<Location, BlockData>> {
        // Splits each key on commas back into a Location at whole-block coordinates;
        // Bukkit.getWorld gives null for an unloaded world name, leaving that Location without a
        // world, and any parse error completes the future exceptionally.
        return CompletableFuture.supplyAsync {
            val jsonString = file.readText()
            val jsonMap = Gson().fromJson(jsonString, JsonObject::class.java)

            val materialMap = mutableMapOf<Location, BlockData>()

            jsonMap.entrySet().forEach { (key, value) ->
                val locationParts = key.split(",")
                val world = Bukkit.getWorld(locationParts[0])
                val x = locationParts[1].toDouble()
                val y = locationParts[2].toDouble()
                val z = locationParts[3].toDouble()
                val location = Location(world, x, y, z)

                val blockData = SerializeUtils.deserializeBlock(value.asString)
                materialMap[location] = blockData
            }

            return@supplyAsync materialMap
        }
    }

}
