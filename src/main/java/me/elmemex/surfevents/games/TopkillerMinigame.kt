/*
 * Runs a timed PvP minigame: each player gets a distinct stored spawn point and a kit, respawns at
 * a random stored point, and the game ends early when only one player is left. Spawn points are
 * saved as JSON maps of world name, coordinates, yaw and pitch through the companion helpers. The
 * kit is read asynchronously from JSON once, and every kit handout waits on that same future.
 * startGame registers TopkillerEvents and starts the finish task. finishActions clears
 * invulnerability, cancels every TopkillerTasks timer and unregisters the listener, so the two
 * calls must always come in pairs.
 */
package me.elmemex.surfevents.games

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.data.Killer
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.enums.ScoreboardType
import me.elmemex.surfevents.events.TopkillerEvents
import me.elmemex.surfevents.tasks.AsyncTasks
import me.elmemex.surfevents.tasks.TopkillerTasks
import me.elmemex.surfevents.utils.MiniGame
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.attribute.Attribute
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.plugin.java.JavaPlugin

class TopkillerMinigame(pl: JavaPlugin, path: String) : MiniGame(MinigameType.TOPKILLER, pl, path){
    override var allowBuilding: Boolean = false
        private set
    override var disableHunger: Boolean = false
        private set
    override var disableInventory: Boolean = false
        private set

    private val locsFile = File(SurfEvents.instance.dataFolder, "data/${gameName}/locations.json")
    /**
     * Read once when the game is built; if the file is missing the list is empty, and
     * startAnnouncing then refuses to announce.
     */
    private val respawnLocations = if (locsFile.exists()) locationListFromJson(locsFile) else emptyList()

    val finalKillMessage: String = gameFile.getString("final-kill-message").toString()
    val killMessage: String = gameFile.getString("kill-message").toString()
    val file = File(SurfEvents.instance.dataFolder, "data/${gameName}/gamekit.json")
    /**
     * A future whose result maps inventory slots to items; the file is read once and the result is
     * reused for every player and respawn.
     */
    private val gameKit = AsyncTasks.readSerializedItemAsync(file)
    val killersPlaying = mutableMapOf<Player, Killer>()
    val gameTime: Int = gameFile.getInt("time")
    val invincibleTime: Double = gameFile.getDouble("invincible-time")
    var isFinalKill: Boolean = false

    override val scoreboardType: ScoreboardType
        get() = ScoreboardType.PLAYERSCORES

    override val clearInventory: Boolean = true
    override val disableDropitem: Boolean = true
    override val allowPvp: Boolean = true
    override fun canGamestart(): Boolean = true

    override fun startAnnouncing() {
        // maxPlayers is set to the number of spawn points, so the distinct draws in startGame have
        // enough points; for example, 5 stored points allow at most 5 players.
        if (respawnLocations.isEmpty()){
            println("[SurfEvents] You must configure the locations properly before starting this event. Read the wiki if you don't know how to do it.")
        }
        else {
            super.startAnnouncing()
            maxPlayers = respawnLocations.size
        }
    }

    override fun startGame() {
        time = gameTime
        super.startGame()
        // Each player gets a distinct spawn location
        val copyList = respawnLocations.toMutableList()
        for (player in playersPlaying){
            killersPlaying[player] = Killer(player)
            // Nothing is handed out until the kit has loaded, and an empty kit gives nothing;
            // giveKit waits on the same future again.
            gameKit.thenAccept {
                if (it.isNotEmpty()) giveKit(player)
            }
            val loc = copyList.random()
            player.teleport(loc)
            copyList.remove(loc)
        }
        plugin.server.pluginManager.registerEvents(TopkillerEvents, plugin)
        TopkillerTasks.finishGame()
    }

    private fun giveKit(player: Player){
        gameKit.thenAccept { gameKit ->
            for ((slot, item) in gameKit){
                player.inventory.setItem(slot, item)
            }
        }
    }

    override fun eliminatePlayer(player: Player, type: EliminationType) {
        super.eliminatePlayer(player, type)
        player.isInvulnerable = false
        // The last remaining player wins, but only while the game is RUNNING, so eliminations
        // during other states do not trigger a finish.
        if (playersPlaying.size == 1 && gameStatus == GameStatus.RUNNING){
            finishGame(FinishType.REGULAR, listOf(playersPlaying.first()))
        }
    }

    fun respawnPlayer(player: Player){
        // Unlike startGame, this draws from the full list, so two respawned players can land on
        // the same point.
        val tpLoc = respawnLocations.random()
        AsyncTasks.teleportPlayerTask(player, tpLoc)
        // Health is reset to the player's current max-health attribute value; if that attribute is
        // missing, health is left unchanged.
        player.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.let {
            val maxHealth = it.value
            player.health = maxHealth
        }
        player.foodLevel = 20
        // The inventory is cleared before the kit is given, so items from the previous life do not
        // remain.
        player.inventory.clear()
        giveKit(player)
        TopkillerTasks.invincible(player)
    }

    override fun finishActions() {
        // Invulnerability is cleared for players and spectators alike, because cancelling the
        // invincible task below will not reset it.
        for (player in playersPlaying) player.isInvulnerable = false
        for (player in playersSpectating) player.isInvulnerable = false
        super.finishActions()
        TopkillerTasks.finishGameCancel()
        TopkillerTasks.invincibleTaskCancel()
        TopkillerTasks.cancelTieBreak()
        HandlerList.unregisterAll(TopkillerEvents)
    }

    companion object{
        val setupLocations = mutableListOf<Location>()

        fun locationListToJson(file: File, data: List<Location>) {
            val gson = GsonBuilder().setPrettyPrinting().create()
            val jsonString = gson.toJson(data.map { locationToMap(it) })

            FileWriter(file).use { writer ->
                writer.write(jsonString)
            }
        }

        fun locationListFromJson(file: File): List<Location> {
            val gson = Gson()

            val locations = mutableListOf<Location>()
            // The TypeToken keeps the generic type. Gson then reads each JSON number into a
            // Map<String, Any> as a Double, which is why mapToLocation casts every field to
            // Double.
            val type = object : TypeToken<List<Map<String, Any>>>() {}.type
            val locationsMap: List<Map<String, Any>> = FileReader(file).use { reader -> gson.fromJson(reader, type) }
            for (map in locationsMap){
                locations.add(mapToLocation(map))
            }

            return locations
        }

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

        private fun mapToLocation(map: Map<String, Any>): Location {
            // The world is looked up by name when the file is loaded; if no world has that name,
            // the Location gets a null world.
            val world = Bukkit.getWorld(map["world"] as String)
            val x = map["x"] as Double
            val y = map["y"] as Double
            val z = map["z"] as Double
            // Yaw and pitch are saved as floats but read back as Doubles, so they are narrowed
            // again here.
            val yaw = (map["yaw"] as Double).toFloat()
            val pitch = (map["pitch"] as Double).toFloat()

            return Location(world, x, y, z, yaw, pitch)
        }

    }
}
