/*
 * Runs the end phase of a MiniGame: it registers the shared event listeners, announces each
 * winner, moves all playing and spectating players to a configured entrance, runs configured
 * console commands, and optionally plays music and fireworks. All settings are read once from the
 * "finishing-phase" config section when the object is built. start() then schedules end() after
 * `time` seconds, or calls it at once, and end() hands the players and winners to FinishGameEvent
 * to close the game. cancelPhase() runs end() immediately and cancels the pending delayed end.
 */
package me.elmemex.surfevents.utils

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.events.commons.BlockBreakEvent
import me.elmemex.surfevents.events.commons.CommandEvents
import me.elmemex.surfevents.events.commons.DropitemEvent
import me.elmemex.surfevents.events.commons.HungerEvent
import me.elmemex.surfevents.events.commons.InventoryClick
import me.elmemex.surfevents.events.commons.PvpEvent
import me.elmemex.surfevents.events.custom.EliminatePlayerEvent
import me.elmemex.surfevents.events.custom.FinishGameEvent
import me.elmemex.surfevents.visual.VisualUtils

import org.bukkit.Bukkit
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask

class FinishingPhase(val game: MiniGame, val winners: List<Player>?) {

    /**
     * Delayed task that calls end(); it stays null when `time` is null, because start() then ends
     * the phase at once.
     */
    private var finishingTask: BukkitTask? = null
    private var fireworksTask: BukkitTask? = null
    private val section = SurfEvents.instance.config.getConfigurationSection("finishing-phase")
    /**
     * Turning the config list into a set means a command listed twice runs only once.
     */
    private val globalCommands = this.section?.getStringList("global-commands-finishing-phase")?.toSet() as Set<String>
    private val playerCommands = this.section?.getStringList("command-on-finishing-phase")?.toSet() as Set<String>
    private val playMusic : Boolean? = this.section?.getBoolean("play-music")
    val music : String? = this.section?.getString("music")
    private val fireworks: Boolean? = this.section?.getBoolean("trigger-fireworks")
    /**
     * Colour strings are parsed by Functions.parseColors, and the set drops duplicate colours.
     */
    private val fireworkColors = this.section?.getStringList("firework-colors")?.toList()?.let { Functions.parseColors(it) }?.toSet() as Set<Color>
    private val fireworkLocations = this.section?.getStringList("firework-locations")?.toSet() as Set<String>
    /**
     * Seconds, which start() turns into ticks at 20 per second; this is null only when the whole
     * section is missing.
     */
    val time : Int? = this.section?.getInt("time")

    fun start(){
        SurfEvents.instance.server.pluginManager.registerEvents(PvpEvent, SurfEvents.instance)
        SurfEvents.instance.server.pluginManager.registerEvents(BlockBreakEvent, SurfEvents.instance)
        SurfEvents.instance.server.pluginManager.registerEvents(HungerEvent, SurfEvents.instance)
        SurfEvents.instance.server.pluginManager.registerEvents(InventoryClick, SurfEvents.instance)
        SurfEvents.instance.server.pluginManager.registerEvents(CommandEvents, SurfEvents.instance)
        SurfEvents.instance.server.pluginManager.registerEvents(DropitemEvent, SurfEvents.instance)
        SurfEvents.instance.server.pluginManager.registerEvents(EliminatePlayerEvent, SurfEvents.instance)
        SurfEvents.instance.server.pluginManager.registerEvents(FinishGameEvent, SurfEvents.instance)

        // Each winner gets a separate broadcast with %winner% filled in; a null winners list skips
        // all announcements.
        this.winners?.forEach {
            val message = SurfEvents.instance.config.getString("winner-message").toString()
            val finalMessage = FileUtils.replacePlaceholders(Pair("%winner%", it.name), message)

            AdventureUtils.sendComponentToAll((FileUtils.translateColors(finalMessage)))
        }

        // The same combined list is used for the teleport, the per-player commands and the music.
        val players = game.playersPlaying + game.playersSpectating

        this.teleportToEntrance(players)

        // Per-player commands run for every player before the global commands run once.
        players.forEach {
            runCommandPlayer(it)
        }
        runCommandGlobal()


        // A null flag, which means the section is missing, counts as off.
        if (this.playMusic == true){
            if (this.music != null){
                VisualUtils.sendAudio(this.music.lowercase(), players)
            }else{
                println("The music name is misconfigurated in the event.")
            }
        }

        if (this.fireworks == true){
            // A set keeps one entry per parsed location, so repeated config lines do not make a
            // spot more likely to be picked.
            val fireLocations = LinkedHashSet<Location>()

            this.fireworkLocations.forEach {
                fireLocations.add(Functions.getLocationFromString(it))
            }

            // Launches one firework per second, after a one second delay, at a location picked at
            // random each time (none while no location is set); this keeps running until end()
            // cancels it.
            this.fireworksTask = Bukkit.getScheduler().runTaskTimer(SurfEvents.instance, Runnable {
                fireLocations.randomOrNull()?.let { location -> Functions.launchFirework(location, this.fireworkColors) }
            },20, 20)

        }

        if (this.time != null){
            // The seconds become ticks, so time 10 gives 200 ticks, about ten seconds, before
            // end() runs.
            this.finishingTask = Bukkit.getScheduler().runTaskLater(SurfEvents.instance, Runnable {
                end()
            }, this.time * 20L)
        }else{
            end()
        }

    }

    private fun end(){
        val players = this.game.playersPlaying + this.game.playersSpectating

        // Music is stopped only when start() could have begun it.
        if (this.playMusic == true) {
            players.forEach { VisualUtils.cancelMusic(it) }
        }

        players.forEach {
            // Offline players skip the per-player cleanup, but closeGame still runs for the whole
            // game.
            if (it.isOnline) FinishGameEvent.finishPlayerActions(it, this.game)
        }
        FinishGameEvent.closeGame(this.game, this.winners)

        this.game.finishCommands()

        // The fireworks timer runs until this point.
        this.fireworksTask?.cancel()
    }

    private fun teleportToEntrance(players: List<Player>){

        // If the "entrance" key is missing, nobody is teleported.
        val loc: Location? = this.section?.getString("entrance")?.let { Functions.getLocationFromString(it) }

        if (loc != null){
            players.forEach {
                // Clearing the fall distance stops height gained before the teleport from causing
                // fall damage after it.
                it.fallDistance = 0.0F
                it.teleport(loc)
            }
        }
    }

    private fun runCommandGlobal(){
        if (this.globalCommands.isNotEmpty()){
            globalCommands.forEach { cmd ->
                if (cmd.isNotEmpty()){
                    Functions.executeConsoleCommand(cmd)
                }
            }
        }
    }

    private fun runCommandPlayer(player: Player){
        if (this.playerCommands.isNotEmpty()){
            this.playerCommands.forEach { cmd ->
                if (cmd.isNotEmpty()){
                    // The player's name is put in place of %player% before the console runs the
                    // command.
                    val command = FileUtils.replacePlaceholders(Pair("%player%", player.name), cmd)
                    Functions.executeConsoleCommand(command)
                }
            }
        }

    }

    fun cancelPhase(){
        // end() runs first, then the delayed end is cancelled so it does not fire later.
        this.end()
        this.finishingTask?.cancel()
    }
}
