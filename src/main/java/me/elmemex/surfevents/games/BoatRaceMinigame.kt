/*
 * Runs a boat race: spawn points are read from a per-game JSON file when the object is built, and
 * starting the game seats each playing player in an invulnerable boat at one of them. Players left
 * over once the usable spawns run out are eliminated. Starting also registers the BoatRaceEvents
 * listener and starts two BoatRaceTasks jobs, which finishActions cancels and unregisters again.
 * The boats map links each player to their boat so that elimination and the finish can remove it.
 */
package me.elmemex.surfevents.games

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.enums.ScoreboardType
import me.elmemex.surfevents.events.BoatRaceEvents
import me.elmemex.surfevents.tasks.BoatRaceTasks
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.MiniGame
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Boat
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.plugin.java.JavaPlugin
import java.io.File
import java.io.FileReader
import java.io.FileWriter

class BoatRaceMinigame(pl: JavaPlugin, path: String) : MiniGame(MinigameType.BOATRACE, pl, path) {

    override val allowBuilding = false
    override val allowPvp = false
    override val disableHunger = true
    override val disableInventory = true
    override val clearInventory = true
    override val disableDropitem = true
    override val scoreboardType = ScoreboardType.PLAYERSALIVE

    val canDismount = mutableSetOf<Player>()

    private val boats = mutableMapOf<Player, Boat>() // Track spawned boats

    val gameTime: Int = gameFile.getInt("time")

    private val notEnoughBoatsMessage: String = gameFile.getString("not-enough-boats-message").toString()

    val corner1 = locationForBlocks(gameName, "corner1")
    val corner2 = locationForBlocks(gameName, "corner2")

    private val file = File(pl.dataFolder, "data/$gameName/locations.json")

    companion object {
        // Lives in the companion object, so every instance of this game shares the same list.
        val setupLocations = mutableListOf<Location>()

        // Throws if the location has no world, because of the non-null assertion.
        private fun locationToMap(location: Location): Map<String, Any> {
            return mapOf(
                "world" to location.world!!.name,
                "x" to location.x,
                "y" to location.y,
                "z" to location.z,
                "yaw" to location.yaw,
                "pitch" to location.pitch
            )
        }

        // Replaces the whole file with a pretty-printed JSON array holding one object per
        // location, in list order.
        fun locationListToJson(file: File, data: List<Location>) {
            val gson = GsonBuilder().setPrettyPrinting().create()
            val locationsMaps = data.map { locationToMap(it) }
            val jsonString = gson.toJson(locationsMaps)
            FileWriter(file).use { writer ->
                writer.write(jsonString)
            }
        }

        // Helper function for Map to Location conversion
        private fun mapToLocation(map: Map<String, Any>): Location {
            // If the named world is not loaded, this is null and the Location gets no world, so
            // spawnBoats skips that spawn.
            val world = Bukkit.getWorld(map["world"] as String)
            // Gson reads untyped JSON numbers into a Map<String, Any> as Double, so these casts
            // hold for files written by locationListToJson, where the Float yaw and pitch also
            // come back as Double.
            val x = map["x"] as Double
            val y = map["y"] as Double
            val z = map["z"] as Double
            val yaw = (map["yaw"] as Double).toFloat()
            val pitch = (map["pitch"] as Double).toFloat()
            return Location(world, x, y, z, yaw, pitch)
        }

        fun locationListFromJson(file: File): List<Location> {
            val gson = Gson()
            val locations = mutableListOf<Location>()
            val type = object : TypeToken<List<Map<String, Any>>>() {}.type
            val locationsMap = FileReader(file).use { reader -> gson.fromJson<List<Map<String, Any>>>(reader, type) }
            for (map in locationsMap) {
                locations.add(mapToLocation(map))
            }
            return locations
        }
    }


    /**
     * Read once at construction; a missing file leaves the list empty, and startGame refuses to
     * run.
     */
    private val spawnLocations = if (file.exists()) locationListFromJson(file) else mutableListOf()
    private val spawnMap = mutableMapOf<Player, Location>()

    override fun startAnnouncing() {
        if (canGamestart()) {
            super.startAnnouncing()
            // Caps the player count at the number of stored spawns, e.g. 8 spawns allow 8 players.
            maxPlayers = spawnLocations.size
        } else println("[SurfEvents] This game has some issues on its configuration.")
    }

    override fun canGamestart(): Boolean {
        // Both corners must be in the same world and at most 100 blocks apart.
        return (corner1.world == corner2.world
                && corner2.distance(corner1) <= 100)
    }

    override fun startGame() {
        if (spawnLocations.isEmpty()) {
            println("[SurfEvents] You must configure the locations properly before starting this event. Read the wiki if you don't know how to do it.")
            return
        }

        time = gameFile.getInt("time", 90) // Default to 90 if not set
        super.startGame()
        // Boats are placed before the listener and the tasks start, so these find players already
        // seated.
        spawnBoats()
        plugin.server.pluginManager.registerEvents(BoatRaceEvents, pl)
        BoatRaceTasks.checkPosition()
        BoatRaceTasks.finishGame()
    }

    private fun spawnBoats() {
        var count = 0
        for (spawn in spawnLocations) {
            // count is both the index of the next player and the number seated so far. A skipped
            // spawn does not advance it, so the same player tries the next spawn. With 2 usable
            // spawns and 4 players, count ends at 2 and players 2 and 3 are eliminated.
            if (count < playersPlaying.size) {
                val player = playersPlaying[count]
                // Teleport player to spawn location
                // A spawn whose world is not loaded gets no boat and is skipped.
                val boat = spawn.world?.spawnEntity(spawn, EntityType.BOAT) as? Boat ?: continue
                spawnMap[player] = spawn
                spawnMap[player]?.let { player.teleport(it) }
                mountBoat(player, boat)
                count++
            }
        }

        // Handle players if there aren't enough boats
        val restPlayers = playersPlaying.subList(count, playersPlaying.size).toList()
        if (restPlayers.isNotEmpty()) {
            val msg = FileUtils.translateColors(notEnoughBoatsMessage)
            restPlayers.forEach {
                // Eliminate players without a boat and notify them
                eliminatePlayer(it, EliminationType.COMMANDWARMUP)
                SurfEvents.instance.audience?.player(it)?.sendMessage(msg)
            }
        }
    }

    private fun mountBoat(player: Player, entity: Entity) {
        // Only a Boat is recorded and mounted; any other entity is ignored.
        if (entity is Boat) {
            // Make the boat invulnerable
            entity.isInvulnerable = true
            boats[player] = entity
            entity.addPassenger(player)
        }
    }

    override fun eliminatePlayer(player: Player, type: EliminationType) {
        // The player is taken out before the boat is removed.
        boats[player]?.removePassenger(player)
        boats[player]?.remove() // Remove the boat
        boats.remove(player)
        super.eliminatePlayer(player, type)
        // When the last player is eliminated during a running game, the race ends as a regular
        // finish.
        if (playersPlaying.size == 0 && gameStatus == GameStatus.RUNNING) finishGame(FinishType.REGULAR)
    }

    override fun finishActions() {
        // Undoes what startGame set up: the two tasks, the listener and the spawned boats.
        super.finishActions()
        BoatRaceTasks.finishGameTaskCancel()
        BoatRaceTasks.checkPositionTaskCancel()
        HandlerList.unregisterAll(BoatRaceEvents)
        // Remove all boats
        boats.forEach { it.value.remove() }
    }
}
