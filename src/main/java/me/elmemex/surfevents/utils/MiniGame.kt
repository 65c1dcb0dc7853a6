/*
 * Runs one event minigame through its stages: announcing, starting, and finishing. startAnnouncing
 * registers the shared listener objects, makes this game the plugin's current minigame, sets up
 * the scoreboard and bossbar, and starts the announce timer. checkToStartGame later either starts
 * the game or finishes it for lack of players. Starting, joining, eliminating and finishing are
 * each raised as custom events, so the listeners do the work; finishActions then unregisters the
 * listeners and cancels the tasks. The player lists, gameStatus and the top-five scoreboard are
 * the state those listeners and tasks share, and prizes and hooks run as console commands taken
 * from the game's YAML file.
 */
package me.elmemex.surfevents.utils

import java.util.PriorityQueue
import kotlin.random.Random
import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.data.ScoreEntries
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.enums.ScoreboardType
import me.elmemex.surfevents.events.commons.BlockBreakEvent
import me.elmemex.surfevents.events.commons.CommandEvents
import me.elmemex.surfevents.events.commons.DropitemEvent
import me.elmemex.surfevents.events.commons.HungerEvent
import me.elmemex.surfevents.events.commons.InventoryClick
import me.elmemex.surfevents.events.commons.PvpEvent
import me.elmemex.surfevents.events.commons.QuitEvent
import me.elmemex.surfevents.events.commons.TeleportEvent
import me.elmemex.surfevents.events.custom.EliminatePlayerEvent
import me.elmemex.surfevents.events.custom.FinishGameEvent
import me.elmemex.surfevents.events.custom.PlayerJoinGameEvent
import me.elmemex.surfevents.events.custom.StartGameEvent
import me.elmemex.surfevents.tasks.AsyncTasks
import me.elmemex.surfevents.tasks.BossbarTask
import me.elmemex.surfevents.tasks.GameAnnounceTask
import me.elmemex.surfevents.tasks.GameCountdownTask
import me.elmemex.surfevents.tasks.GameTimer
import me.elmemex.surfevents.tasks.ScoreboardTasks
import me.elmemex.surfevents.tasks.SpectatorsCheckTask
import me.elmemex.surfevents.tasks.startingTask
import me.elmemex.surfevents.visual.GameBossbar
import me.elmemex.surfevents.visual.GameScoreboard
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.plugin.java.JavaPlugin

/**
 * Subclasses supply the game rules through the abstract flags and canGamestart. Settings come from
 * two places: the game's own YAML file at path, and the plugin configs reached through pl and
 * plugin.
 */
abstract class  MiniGame(val type: MinigameType, val pl: JavaPlugin, path: String = ""
) {
    val plugin = SurfEvents.instance

    var totalPlayers = 0
    val scoreboardOn: Boolean = pl.config.getBoolean("use-scoreboards", true)
    /**
     * The 5 is only the starting capacity. addEntryToScoreboard keeps the size at five or fewer,
     * and treats peek, the least entry by ScoreEntries' natural order, as the lowest score.
     */
    val top5: PriorityQueue<ScoreEntries> = PriorityQueue(5)
    /**
     * Holds exactly the keys that are in top5, so membership checks don't scan the heap. Any
     * change to one must be made to the other.
     */
    val top5Keys: MutableSet<String> = mutableSetOf()
    val playersPlaying: MutableList<Player> = mutableListOf()
    val playersSpectating: MutableList<Player> = mutableListOf()
    var gameStatus: GameStatus = GameStatus.WARMUP
    val playersLoc: MutableMap<Player, Location> = mutableMapOf()
    val gameFile: YamlConfiguration = FileUtils.loadCustomConfig(path)
    var bossBar: GameBossbar? = null
    /**
     * Total announcing time is the announcement count times the time of each announcement; with
     * both defaults that is 8 * 30 = 240.
     */
    var currentDelay: Int =
        gameFile.getInt("announcements", 8) * gameFile.getInt("announcement-time", 30)
    /**
     * Strips the folder prefix and the extension from the path, so "games/parkour.yml" gives
     * "parkour".
     */
    val gameName = path.removePrefix("games/").removeSuffix(".yml")

    val minPlayers = gameFile.getInt("minimum-players", 2)
    val startingWith = gameFile.getInt("skip-to-starting-with", 6)
    val delayStarting = gameFile.getInt("starting-time-delay", 10)
    var starter: String? = plugin.config.getString("server-starter", "server")
    val entrance: Location = locationForPlayers(path, "entrance")
    /**
     * Uses the exit settings in the SurfEvents config, not the game file, so every game shares one
     * exit point.
     */
    val exit: Location = exitLocation()
    abstract val allowBuilding: Boolean
    val allowedCommands: List<String> = pl.config.getStringList("allowed-commands").toList()
    val remainingPlayersMessage = "${pl.config.getString("players-alive-scoreboard")}"
    val lobby = locationForPlayers(path, "lobby")
    /**
     * Where addPlayerToSpectatorMode teleports new spectators.
     */
    private val spectators = locationForPlayers(path, "spectators")
    abstract val disableInventory: Boolean
    abstract val clearInventory: Boolean
    /**
     * Read from the game file with a default of 0.0. giveMoney only logs and messages the player
     * when this is above zero.
     */
    private val money = gameFile.getDouble("money-prize", 0.0)
    private val moneyMsg = "${pl.config.getString("money-prize-message")}"
    abstract val scoreboardType: ScoreboardType
    val disabledCommandMessage = "${pl.config.getString("disabled-command")}"
    /**
     * getBoolean without a default gives false when the key is absent, so spectating stays off
     * unless the file enables it.
     */
    val canSpectate = gameFile.getBoolean("spectator-mode")
    val scoreTitle: String = "${gameFile.getString("scoreboard-tittle")}"

    var startingTask: startingTask? = null
    var time: Int? = null
    abstract val allowPvp: Boolean
    val scoreboard = GameScoreboard(this)
    val playerNames: MutableMap<Player, String> = mutableMapOf()
    var maxPlayers: Int? = null
    var countdownTask: GameCountdownTask? = null
    val prizesDelay = pl.config.getInt("command-prizes-delay", 5)
    abstract val disableHunger: Boolean
    abstract val disableDropitem: Boolean
    val customHealth = pl.config.getBoolean("use-custom-health", false)
    val health: Double = pl.config.getDouble("health-value", 20.0)
    /**
     * Read from plugin, the SurfEvents instance, rather than from pl like most other settings
     * here.
     */
    val useFinishingPhase: Boolean = plugin.config.getBoolean("finishing-phase.enabled", false)
    var finishingPhase: FinishingPhase? = null

    /**
     * These task references may be null until their tasks are started. The cancel helpers use safe
     * calls, so cancelling before a start does nothing.
     */
    private var bossBarTask: BossbarTask? = null
    var gameBossbarTask: GameTimer? = null
    var spectatorsTask: SpectatorsCheckTask? = null

    /**
     * Each subclass decides its own start condition here.
     */
    abstract fun canGamestart(): Boolean

    private fun cancelCountdown() {
        if (countdownTask !== null) {
            countdownTask!!.cancel()
        }
    }

    /**
     * Builds the exit from exit.* in the SurfEvents config. If the named world is not loaded, or
     * the key is missing and the name becomes the text "null", it uses the spawn of the server's
     * first world instead.
     */
    private fun exitLocation(): Location {
        val config = SurfEvents.instance.config
        val worldName = "${config.getString("exit.world")}"
        val x = config.getDouble("exit.x")
        val y = config.getDouble("exit.y")
        val z = config.getDouble("exit.z")
        val yaw = config.getDouble("exit.yaw").toFloat()
        val pitch = config.getDouble("exit.pitch").toFloat()

        return Bukkit.getWorld(worldName)?.let { world ->
            Location(world, x, y, z, yaw, pitch)
        } ?: Bukkit.getWorlds()[0].spawnLocation
    }

    /**
     * Public because checkToStartGame and stopListenersAndTasks both stop the announcing bossbar
     * task through it.
     */
    fun cancelBossbar() {
        bossBarTask?.cancel()
    }

    private fun cancelGameBossbar() {
        gameBossbarTask?.cancel()
    }

    private fun cancelSpectatorTask() {
        spectatorsTask?.cancel()
    }

    private fun cancelStarting() {
        startingTask?.cancel()
    }

    /**
     * The deposit is tried whenever vault is on and an economy exists, even for a zero amount. The
     * log line and the %money% message, for example "100.0", are sent only for positive amounts.
     */
    private fun giveMoney(player: Player) {
        val offlinePlayer = Bukkit.getOfflinePlayer(player.uniqueId)
        if (SurfEvents.instance.vault) {
            plugin.econ?.depositPlayer(offlinePlayer, money)
            if (money > 0) {
                SurfEvents.instance.logSystem?.write(player.name + " received " + money + " coins.")

                val audience = plugin.audience?.player(player)
                audience?.sendMessage(
                    FileUtils.translateColors(
                        FileUtils.replacePlaceholders(
                            Pair("%money%", money.toString()),
                            moneyMsg
                        )
                    )
                )
            }
        }
    }

    /**
     * Keeps the five best scores, one entry per key. Example: with scores 10, 20, 30, 40, 50
     * stored, adding ("x", 35) polls 10 and inserts 35, while adding ("y", 10) is dropped because
     * it is not above the current minimum.
     */
    fun addEntryToScoreboard(key: String, value: Int) {
        // An existing key's old entry is removed first. That frees a slot, so an updated score is
        // always stored again, even if it went down.
        if (top5Keys.contains(key)) {
            // Si la clave ya existe, eliminar la entrada anterior
            top5.removeIf { it.key == key }
            top5Keys.remove(key)
        }

        if (top5.size < 5) {
            // Agregar el valor a la lista de 5 más altos y la clave a la lista de claves
            top5.add(ScoreEntries(key, value))
            top5Keys.add(key)
        } else if (value > top5.peek().score) {
            // Quitar el menor valor y agregar el nuevo
            val removedEntry = top5.poll()
            top5Keys.remove(removedEntry.key)
            top5.add(ScoreEntries(key, value))
            top5Keys.add(key)
        }
    }

    /**
     * Reloads the file on every call. Each coordinate is read as text and parsed, so a value that
     * isn't numeric throws; missing keys fall back to world "world" at 0, 100, 0.
     */
    fun locationForPlayers(path: String, name: String): Location {
        val content = FileUtils.loadCustomConfig(path)

        val world = content.getString("${name}.world") ?: "world"
        val x = content.getString("${name}.x")?.toDouble() ?: 0.0
        val y = content.getString("${name}.y")?.toDouble() ?: 100.0
        val z = content.getString("${name}.z")?.toDouble() ?: 0.0
        val yaw = content.getString("${name}.yaw")?.toFloat() ?: 0f
        val pitch = content.getString("${name}.pitch")?.toFloat() ?: 0f

        return Location(Bukkit.getWorld(world), x, y, z, yaw, pitch)
    }

    /**
     * Same lookup as locationForPlayers but without yaw and pitch, giving a block position.
     */
    fun locationForBlocks(path: String, type: String): Location {
        val content = FileUtils.loadCustomConfig(path)

        val world = content.getString("${type}.world") ?: "world"
        val x = content.getString("${type}.x")?.toDouble() ?: 0.0
        val y = content.getString("${type}.y")?.toDouble() ?: 100.0
        val z = content.getString("${type}.z")?.toDouble() ?: 0.0

        return Location(Bukkit.getWorld(world), x, y, z)
    }

    /**
     * Only fires PlayerJoinGameEvent; whatever listens for that event handles the actual joining.
     */
    open fun playerJoinGame(player: Player) {
        val joinGameEvent = PlayerJoinGameEvent(this, player)
        Bukkit.getPluginManager().callEvent(joinGameEvent)
    }

    /**
     * A player may join only if not already playing, while the status is WARMUP or STARTING, and
     * with an inventory that isEmpty accepts.
     */
    fun canPlayerJoin(player: Player): Boolean {
        return (!isPlayerIngame(player)
                && (isGameOnWarmup() || isGameStarting())
                && isInventoryEmpty(player))
    }

    /**
     * Both players and spectators may leave, but no one may once the game is FINISHING.
     */
    fun canPlayerLeave(player: Player): Boolean {
        return ((playersPlaying.contains(player) || playersSpectating.contains(player))
                && gameStatus != GameStatus.FINISHING)
    }

    /**
     * Counts STARTING as warmup too, so players can still join while the game is starting.
     */
    fun isGameOnWarmup(): Boolean {
        return gameStatus === GameStatus.WARMUP || gameStatus === GameStatus.STARTING
    }

    private fun isGameStarting(): Boolean {
        return gameStatus === GameStatus.STARTING
    }

    fun isPlayerIngame(player: Player): Boolean {
        return playersPlaying.contains(player)
    }

     /**
      * Also passes a player with items when multiInventories is on and the player is in a
      * different world from the lobby.
      */
     fun isInventoryEmpty(player: Player): Boolean {
        return player.inventory.isEmpty ||
                (plugin.multiInventories && lobby.world != player.world)
    }

    open fun eliminatePlayer(player: Player, type: EliminationType) {
        Bukkit.getPluginManager().callEvent(EliminatePlayerEvent(this, player, type))
    }

    /**
     * Does not remove the player from playersPlaying; callers that move a player out of the game
     * must do that themselves.
     */
    fun addPlayerToSpectatorMode(player: Player) {

        val audience = plugin.audience?.player(player)
        audience?.sendMessage(FileUtils.translateColors("${plugin.config.getString("spectating-message")}"))
        player.gameMode = GameMode.SPECTATOR
        player.teleport(spectators)
        playersSpectating.add(player)
    }

    fun removePlayerFromSpectatorMode(player: Player) {
        if (playersSpectating.contains(player)) {
            playersSpectating.remove(player)
            // Only players found in the spectator list get their game mode reset to survival.
            AsyncTasks.changeGamemodeTask(player, GameMode.SURVIVAL)
        }
    }

    /**
     * Listeners registered here are unregistered in stopListenersAndTasks. currentMinigame is set
     * before the announce commands and scoreboard setup run.
     */
    open fun startAnnouncing() {
        SurfEvents.instance.logSystem?.write("$gameName started to be announced.")
        // The game-flow listeners go in before currentMinigame is set, and the gameplay rule
        // listeners further down go in after the announce timer starts.
        plugin.server.pluginManager.registerEvents(EliminatePlayerEvent, plugin)
        plugin.server.pluginManager.registerEvents(FinishGameEvent, plugin)
        plugin.server.pluginManager.registerEvents(StartGameEvent, plugin)
        plugin.server.pluginManager.registerEvents(PlayerJoinGameEvent, plugin)
        plugin.server.pluginManager.registerEvents(TeleportEvent, plugin)
        plugin.currentMinigame = this
        announceCommands()
        scoreboard.setupScoreboard()
        // The periodic scoreboard update runs only when use-scoreboards is on, but setupScoreboard
        // runs either way.
        if (scoreboardOn) {  ScoreboardTasks.updateScoreboard()}
        bossBar = GameBossbar()
        // Runs with no delay and then every 20 ticks, about once a second, until cancelBossbar.
        bossBarTask = BossbarTask(this).also {
            it.runTaskTimer(SurfEvents.instance, 0, 20)
        }
        GameAnnounceTask.announceGameTimer(this)
        plugin.server.pluginManager.registerEvents(PvpEvent, plugin)
        plugin.server.pluginManager.registerEvents(BlockBreakEvent, plugin)
        plugin.server.pluginManager.registerEvents(HungerEvent, plugin)
        plugin.server.pluginManager.registerEvents(InventoryClick, plugin)
        plugin.server.pluginManager.registerEvents(CommandEvents, plugin)
        plugin.server.pluginManager.registerEvents(DropitemEvent, plugin)
        // QuitEvent is registered only when clearInventory is set. stopListenersAndTasks unregisters
        // it either way, and unregistering a listener that was never registered has no effect.
        if(clearInventory){plugin.server.pluginManager.registerEvents(QuitEvent, plugin)}

    }

    /**
     * Sends each configured line to the players online at the moment of the call.
     */
    fun announceMessage() {
        gameFile.getStringList("announce-message").forEach { message ->
            VisualUtils.sendComponent(message, Bukkit.getOnlinePlayers().toList())
        }
    }

    /**
     * Stops the announce timer, the starting task and the bossbar before deciding. Example:
     * minimum-players 2 with one player joined leads to finishGame with NOTENOUGHPLAYERS and no
     * winners.
     */
    fun checkToStartGame() {
        GameAnnounceTask.announceTimerCancel()
        cancelStarting()
        cancelBossbar()
        if (playersPlaying.size >= minPlayers) {
            startGame()
        } else {
            finishGame(FinishType.NOTENOUGHPLAYERS, null)
        }
    }

    /**
     * The event is fired before the global start commands run, so its listeners act first.
     */
    open fun startGame() {
        val startEvent = StartGameEvent(this)
        Bukkit.getPluginManager().callEvent(startEvent)
        startCommands()
    }

    /**
     * Only fires FinishGameEvent; winners is null when the game ends without any.
     */
    fun finishGame(type: FinishType, winners: List<Player>? = null) {
        val finishGameEvent = FinishGameEvent(this, type, winners)
        Bukkit.getPluginManager().callEvent(finishGameEvent)
    }

    /**
     * Subclasses overriding this should still call stopListenersAndTasks, or the listeners and
     * tasks stay active.
     */
    open fun finishActions() {
        stopListenersAndTasks()
    }

    /**
     * Runs each non-empty command-on-finish line as console, with %player% replaced, and logs each
     * one.
     */
    fun runFinalCommands(player: Player) {
        val cmdList = gameFile.getStringList("command-on-finish")
        if (cmdList.isNotEmpty()) {
            for (line in cmdList) {
                if (line.isNotEmpty()) {
                    val command =
                        FileUtils.replacePlaceholders(Pair("%player%", player.name), line)
                    Functions.executeConsoleCommand(command)
                    SurfEvents.instance.logSystem?.write(" Executed [" + command + "] for player " + player.name)
                }
            }
        }
    }

    /**
     * Unregisters the same listener objects that startAnnouncing registered, then cancels the game
     * timer, bossbar, spectator and countdown tasks.
     */
    fun stopListenersAndTasks() {
        HandlerList.unregisterAll(BlockBreakEvent)
        HandlerList.unregisterAll(PvpEvent)
        HandlerList.unregisterAll(InventoryClick)
        HandlerList.unregisterAll(HungerEvent)
        HandlerList.unregisterAll(QuitEvent)
        HandlerList.unregisterAll(CommandEvents)
        HandlerList.unregisterAll(EliminatePlayerEvent)
        HandlerList.unregisterAll(FinishGameEvent)
        HandlerList.unregisterAll(StartGameEvent)
        HandlerList.unregisterAll(PlayerJoinGameEvent)
        HandlerList.unregisterAll(TeleportEvent)
        HandlerList.unregisterAll(DropitemEvent)
        cancelGameBossbar()
        cancelBossbar()
        cancelSpectatorTask()
        cancelCountdown()
    }

    /**
     * Money goes first when vault is on. The command prizes in the block below run whether or not
     * vault is on.
     */
    fun givePrizes(player: Player) {
        if (plugin.vault) { giveMoney(player) }
            val prizeList = gameFile.getStringList("command-prizes")
            if (prizeList.isNotEmpty()) {
                for (line in prizeList) {
                    if (line.isNotEmpty()) {
                        // A line may start with a chance prefix, such as "25%give %player%
                        // diamond 1". Here nextInt(100) gives 0..99, so values 0..24 run the
                        // command, a 25% chance. Dropping the prefix then executes "give <name>
                        // diamond 1". Placeholders are replaced before the prefix is read.
                        val porcentaje = Regex("^\\d+%")
                        val command = FileUtils.replacePlaceholders(Pair("%player%", player.name), line)
                        // The pattern is anchored at the start, so only a leading number followed
                        // by % counts as a chance prefix.
                        val take = porcentaje.find(command)?.value.orEmpty()
                        if (take.isNotEmpty()) {
                            // A prefix of 100 or more always runs, because the draw never reaches
                            // 100; a prefix of 0 never runs.
                            val probability = take.removeSuffix("%").toInt()
                            val random = Random.nextInt(100)
                            if (random < probability) { // Calculate the probability of running the command
                                val commandR = command.drop(take.length)
                                Functions.executeConsoleCommand(commandR)
                                // The log shows the command with its chance prefix still attached.
                                SurfEvents.instance.logSystem?.write(
                                    " Executed [" +
                                            command +
                                            "] for player " +
                                            player.name +
                                            " with "
                                            + probability +
                                            "% probability.")
                            } else { SurfEvents.instance.logSystem?.write(
                                    " Command [" +
                                            command +
                                            "] for player " +
                                            player.name +
                                            " was not executed because of "
                                            + probability +
                                            "% probability.")
                            }
                        } else {
                            // Lines without a prefix always run.
                            Functions.executeConsoleCommand(command)
                            SurfEvents.instance.logSystem?.write(" Executed [" + command + "] for player " + player.name)
                        }
                    }
                }
            }
    }

    /**
     * Runs each non-empty command-on-join line as console, with %player% replaced by the joining
     * player's name.
     */
    fun joinCommands(player: Player) {
        val commands = gameFile.getStringList("command-on-join")
        if (commands.isNotEmpty()) {
            for (line in commands) {
                if (line.isNotEmpty()) {
                    val command =
                        FileUtils.replacePlaceholders(Pair("%player%", player.name), line)
                    Functions.executeConsoleCommand(command)
                }
            }
        }
    }

    /**
     * Run once per game, with no placeholder, since no player is involved.
     */
    private fun announceCommands() {
        val commands = gameFile.getStringList("global-commands-on-announce")
        if (commands.isNotEmpty()) {
            for (line in commands) {
                if (line.isNotEmpty()){ Functions.executeConsoleCommand(line) }
            }
        }
    }

    /**
     * Called by startGame after StartGameEvent has been fired.
     */
    private fun startCommands() {
        val commands = gameFile.getStringList("global-commands-on-start")
        if (commands.isNotEmpty()) {
            for (line in commands) {
                if (line.isNotEmpty()){ Functions.executeConsoleCommand(line) }
            }
        }
    }

    /**
     * Public so finishing code outside this class can run the global finish commands once per
     * game.
     */
    fun finishCommands() {
        val commands = gameFile.getStringList("global-commands-on-finish")
        if (commands.isNotEmpty()) {
            for (line in commands) {
                if (line.isNotEmpty()){ Functions.executeConsoleCommand(line) }
            }
        }
    }

    /**
     * Runs each non-empty command-on-leave line as console, with %player% replaced by the leaving
     * player's name.
     */
    fun leaveCommands(player: Player) {
        val commands = gameFile.getStringList("command-on-leave")
        if (commands.isNotEmpty()) {
            for (line in commands) {
                if (line.isNotEmpty()) {
                    val command =
                        FileUtils.replacePlaceholders(Pair("%player%", player.name), line)
                    Functions.executeConsoleCommand(command)
                }
            }
        }
    }



    companion object {

        /**
         * Same lookup and fallback as the private exitLocation, but reachable without an instance
         * and worked out again on each read.
         */
        val exitLocation: Location get() {
            val config = SurfEvents.instance.config
            val worldName = "${config.getString("exit.world")}"
            val x = config.getDouble("exit.x")
            val y = config.getDouble("exit.y")
            val z = config.getDouble("exit.z")
            val yaw = config.getDouble("exit.yaw").toFloat()
            val pitch = config.getDouble("exit.pitch").toFloat()

            return Bukkit.getWorld(worldName)?.let { world ->
                Location(world, x, y, z, yaw, pitch)
            } ?: Bukkit.getWorlds()[0].spawnLocation
        }


    /**
     * Checks only the top-level keys of the defaults. It stops at the first key that is missing or
     * null, prints which one, and returns false; keys that exist only in config are ignored.
     */
    fun checkMissingValues(config: YamlConfiguration, defaultValues: YamlConfiguration): Boolean {
        val defaultMap = defaultValues.getValues(false)
        for ((key, _) in defaultMap) {
            if (!config.contains(key)) {
                println("[Surf Events] Your minigame file is missing the value $key.")
                return false
            }

            else if (config.get(key) == null) {
                println("[Surf Events] Your value $key in file is null.")
                return false
            }
        }
        return true
    }
    }
}
