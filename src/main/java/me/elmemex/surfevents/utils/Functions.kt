package me.elmemex.surfevents.utils

import java.io.File
import java.io.InputStreamReader
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.util.concurrent.CompletableFuture

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.data.DateClass
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.visual.VisualUtils

import org.bukkit.Bukkit
import org.bukkit.Color
import org.bukkit.FireworkEffect
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.data.BlockData
import org.bukkit.command.CommandException
import org.bukkit.command.CommandSender
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Firework
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask

object Functions {
    private var mappingTask: BukkitTask? = null
    private var restoringTask: BukkitTask? = null

    fun isPaperServer(): Boolean {
        return try {
            // Either class being present is taken as a Paper-based server.
            Class.forName("com.destroystokyo.paper.PaperConfig")
            true
        } catch (ex: ClassNotFoundException) {
            try {
                Class.forName("io.papermc.paper.threadedregions.RegionizedServer")
                true
            } catch (ex2: ClassNotFoundException) {
                false
            }
        }
    }

    fun adjustToBlockCenterPlayer(location: Location, yaw: Float, pitch: Float): Location {
        // blockX and blockZ round down, so x = -3.7 is in block -4 and is centred to -3.5.
        val blockX = location.blockX
        val blockZ = location.blockZ
        val centeredX = blockX + 0.5
        val centeredZ = blockZ + 0.5
        return Location(location.world, centeredX, location.y, centeredZ, yaw, pitch)
    }

    fun getMinAndMaxLocs(loc1: Location, loc2: Location): List<Int> {
        val minX = minOf(loc1.blockX, loc2.blockX)
        val minZ = minOf(loc1.blockZ, loc2.blockZ)
        val maxX = maxOf(loc1.blockX, loc2.blockX)
        val maxZ = maxOf(loc1.blockZ, loc2.blockZ)

        // Order is minX, maxX, minZ, maxZ; Y is ignored.
        return listOf(minX, maxX, minZ, maxZ)
    }
    fun isPlayerInsideLocation(playerLoc: Location, loc1: Location, loc2: Location): Boolean {
        val minX = minOf(loc1.blockX, loc2.blockX)
        val maxX = maxOf(loc1.blockX, loc2.blockX)
        val minY = minOf(loc1.blockY, loc2.blockY)
        val maxY = maxOf(loc1.blockY, loc2.blockY)
        val minZ = minOf(loc1.blockZ, loc2.blockZ)
        val maxZ = maxOf(loc1.blockZ, loc2.blockZ)

        // Comparison is by block coordinates, inclusive on both corners.
        return playerLoc.blockX in minX..maxX &&
                playerLoc.blockY in minY..maxY &&
                playerLoc.blockZ in minZ..maxZ
    }

    private fun getMinAndMaxLocsArea (loc1: Location, loc2: Location): List<Int> {
        val minX = minOf(loc1.blockX, loc2.blockX)
        val minY = minOf(loc1.blockY, loc2.blockY)
        val minZ = minOf(loc1.blockZ, loc2.blockZ)
        val maxX = maxOf(loc1.blockX, loc2.blockX)
        val maxY = maxOf(loc1.blockY, loc2.blockY)
        val maxZ = maxOf(loc1.blockZ, loc2.blockZ)

        // Order is minX, maxX, minY, maxY, minZ, maxZ; mapRegionAsync indexes into this order.
        return listOf(minX, maxX, minY, maxY, minZ, maxZ)
    }

    fun isAdmin(player: Player): Boolean {
        return player.hasPermission("surfevents.adm")
    }

    fun isAdmin(sender: CommandSender): Boolean {
        return sender.hasPermission("surfevents.adm")
    }

    fun executeConsoleCommand(command: String) {
        val console: CommandSender = Bukkit.getServer().consoleSender
        try {
            Bukkit.dispatchCommand(console, command)

        } catch (exception: CommandException) {
            println("There is an issue with your <$command> command, please check it.")
        }
    }

    /**
     * Drops the fractional part via block coordinates (floor), and yaw and pitch reset to zero.
     */
    fun locationInInt(location: Location): Location {
        val x = location.blockX
        val y = location.blockY
        val z = location.blockZ
        return Location(location.world, x.toDouble(), y.toDouble(), z.toDouble())
    }

    private fun handleStartGame(gameName: String, isRandom: Boolean = false, host: String? = null) {
        // Starting is refused while a map scan or restore is in progress, since those rewrite the
        // arena blocks.
        if(SurfEvents.instance.mapping || SurfEvents.instance.restoring) {
            println("There's an restoration/maping process happening right now, the event start process was cancelled.")
        } else {
            if (SurfEvents.instance.currentMinigame == null) {
                var finalGame = gameName
                var gameFile = SurfEvents.instance.configFiles[finalGame]

                if (gameFile != null) {

                    // enable-random defaults to true when the key is absent; only an explicit
                    // false makes a random start pick another event.
                    if (isRandom && !gameFile.getBoolean("enable-random", true)) {

                        // Find a random event to start if the chosen one has the option enable-random disabled
                        val otherGames = SurfEvents.instance.configFiles.toMutableMap()
                        otherGames.remove(finalGame) // Remove the current event

                        if (otherGames.isNotEmpty()) {
                            // Each rejected candidate is removed, so the loop ends after at most
                            // the number of configured events.
                            while (otherGames.isNotEmpty()) {
                                val newGame = otherGames.entries.random()
                                finalGame = newGame.key

                                // Check if random is enabled for the new game
                                if (newGame.value.getBoolean("enable-random", true)) {
                                    gameFile = newGame.value
                                    startIfValid(gameFile, finalGame, host)
                                    break
                                } else {
                                    // Remove the invalid event and retry
                                    otherGames.remove(newGame.key)
                                    if(otherGames.isEmpty()) {
                                        println("All the events in your games directory have enable-random option set as false, " +
                                                "or you don't have any event set up.")
                                    }
                                }
                            }
                        } else {
                            println("All the events in your games directory have enable-random option set as false, " +
                                    "or you don't have any event set up.")
                        }
                    } else {
                        startIfValid(gameFile, finalGame, host)
                    }
                } else {
                    println("[Surf Events] Invalid event name $finalGame.")
                }
            } else {
                println("[Surf Events] There is another event running right now.")
            }
        }
    }

    private fun startIfValid(gameFile: YamlConfiguration, gameName: String, host: String?) {
        // A missing event-type becomes the text "null", which then fails the enum check.
        val type = gameFile.getString("event-type").toString()
        val valid = DataUtils.isEnumValue<MinigameType>(type.uppercase())
        if (valid) {
            val name = gameName.lowercase()
            // The bundled default file for the type is opened off the main thread; the game only
            // starts if no required values are missing from the game file.
            val content = CompletableFuture.supplyAsync {
                SurfEvents.instance.getResource("gamefiles/$type.yml")?.let { InputStreamReader(it, Charsets.UTF_8) }
            }
            content.thenAccept { inputStreamReader ->
                val defaultConfig = inputStreamReader?.let { YamlConfiguration.loadConfiguration(it) }
                if (defaultConfig != null && MiniGame.checkMissingValues(gameFile, defaultConfig)) {
                    // Creating and announcing the minigame goes back to the main thread through
                    // the scheduler.
                    Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable {
                        val currentGameStarting =
                            MinigameType.valueOf(type.uppercase()).createInstance(SurfEvents.instance, name)
                        host?.let { currentGameStarting.starter = it }
                        currentGameStarting.startAnnouncing()
                    })
                }
            }
        } else {
            println("[Surf Events] The event type in your game file is not valid.")
        }
    }

    fun startGame(sender: Player, args: Array<out String>) {
        val player = SurfEvents.instance.audience?.player(sender)
        if (this.isAdmin(sender) || sender.hasPermission("surfevents.start")) {
            if (args.size > 1) {
                // args[0] is the subcommand, so the event name is the second argument; names are
                // lowercased to match configFiles keys.
                val gameName = args[1].lowercase()
                handleStartGame(gameName, false, sender.name)
            } else {
               player?.sendMessage(FileUtils.translateColors("&b[Surf Events] &fWrong command usage. Try &a/event start eventname"))
            }
        } else {
            player?.sendMessage(FileUtils.translateColors(SurfEvents.instance.config.getString("not-permission-message").toString()))
        }
    }

    fun startGame(gameName: String, isRandom: Boolean = false, sender: Player? = null) {
        if (sender != null) {
            handleStartGame(gameName, isRandom, sender.name)
        } else {
            handleStartGame(gameName, isRandom, null)
        }
    }

    fun getNextEvent(dateTimeList: List<Pair<String, DateClass>>): Pair<String, DateClass>? {
        val currentDateTime = LocalDateTime.now()
        val currentDay = currentDateTime.dayOfWeek
        val currentTime = currentDateTime.toLocalTime()

        // Functional approach to filter and find the next event
        var nextDay = currentDay.value
        // Scans today, the next six days and today again a week later, wrapping Sunday (7) back
        // to Monday (1), so an event earlier today than now is found for next week.
        repeat(8) { offset -> // A week has 7 days, and today comes again as the 8th
            val filteredList = dateTimeList
                .filter { dayOfWeekOf(nextDay, it.second.day).value == nextDay }
                .sortedBy { day -> day.second.time }

            for (next in filteredList) {
                // On any later day the earliest event that day is the answer, regardless of the
                // current time.
                if (currentDay.value != nextDay || offset == 7) {
                    // On another day, or today a week later, return the first event on that day
                    return next
                }

                // Today only events strictly after the current time count; an event at exactly the
                // current time is skipped.
                if (next.second.time.isAfter(currentTime)) {
                    // If we're still on the current day, find the next event after the current time
                    return next
                }
            }

            // Move to the next day
            nextDay = if (nextDay == 7) 1 else nextDay + 1
        }

        // If no event is found
        return null
    }

    fun getDayEvent(dateTimeList: List<Pair<String, DateClass>>, index: Int): Pair<String, DateClass>? {
        val currentDateTime = LocalDateTime.now()
        val currentDay = currentDateTime.dayOfWeek

        val nextDay = currentDay.value

        // Functional approach to filter and find the next event

        val filteredList = dateTimeList
            .filter { dayOfWeekOf(nextDay, it.second.day).value == nextDay }
            .sortedBy { it.second.time }

        // index is zero-based into today's events sorted by time; out of range gives null.
        return if (filteredList.size > index) filteredList[index] else null
    }


    fun getNextEventDisplay(date: DateClass): String {
        return date.time.toString()
    }

    fun mapRegionAsync(
        corner1: Location,
        corner2: Location,
        onComplete: (Map<Location, BlockData>) -> Unit
    ) {
        if (!SurfEvents.instance.mapping) {
            SurfEvents.instance.mapping = true

            val locs = getMinAndMaxLocsArea(corner1, corner2)
            val blocksMap = mutableMapOf<Location, BlockData>()
            val world = corner1.world

            // Scanning starts at the max corner and moves X down, then Z, then Y, so the map is
            // filled top layer first.
            var currentX = locs[1]
            var currentY = locs[3]
            var currentZ = locs[5] // Start from the max corner

            val minX = locs[0]
            val minY = locs[2]
            val minZ = locs[4]

// Batch size for processing
            val batchSize = 10000
            // Runs on the main thread every tick, reading at most 10000 blocks per tick to spread
            // the load; the mapping flag blocks a second concurrent scan because mappingTask is a
            // single shared field.
            mappingTask = Bukkit.getScheduler().runTaskTimer(SurfEvents.instance, Runnable {
                for (i in 0 until batchSize) {
                    // X wraps back to max and Z steps down when a row is finished; Z wraps and Y
                    // steps down the same way.
                    if(currentX < minX) {
                        currentX = locs[1]
                        currentZ--
                    }

                    if(currentZ < minZ) {
                        currentZ = locs[5]
                        currentY--
                    }
                    // Completion is detected inside the batch loop, so the final tick may process
                    // fewer than batchSize blocks before the callback runs.
                    if (currentY < minY) {
                        SurfEvents.instance.mapping = false
                        mappingTask?.cancel() // Cancel the repeating task when done
                        onComplete(blocksMap) // Pass the original blocksMap to the callback
                        return@Runnable
                    }

                    // Save the block data to the map
                    val loc = Location(world, currentX.toDouble(), currentY.toDouble(), currentZ.toDouble())
                    val block = loc.block
                    // Air is not stored, so restoring from this map never clears blocks that
                    // became non-air afterwards.
                    if(block.type != Material.AIR) blocksMap[loc] = block.blockData

                    currentX--
                }
            }, 0L, 1L) // Repeat every tick

        } else {
            println("You can't start a map saving process while another one is running.")
        }
    }


    fun saveMapToFile(map: Map<Location, BlockData>, gameName: String, user: Player) {
        val localDataDir = SurfEvents.instance.dataFolder
        val localDataFile: File = File(localDataDir, "data/$gameName/map.json")
        // The file is created synchronously; only writing the JSON happens off the main thread,
        // then the message is sent back on the main thread.
        if (!localDataFile.exists()) {
            localDataFile.parentFile.mkdirs()
            localDataFile.createNewFile()
        }
        Bukkit.getScheduler().runTaskAsynchronously(SurfEvents.instance, Runnable {
            // Main async task: saving the map to a file
            JsonUtils.saveLocationMaterialMapToJson(map, localDataFile)

            // Schedule a synchronous task to send the message after saving the map
            Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable {
                VisualUtils.sendMinimessage("<green>Map successfully saved!</green>", user)
            })
        })

    }

    fun restoreMapFromFile(file: File, onComplete: (String) -> Unit) {
        // Guarding with the flag keeps restoringTask from being overwritten by a second restore
        // while one is running.
        if (!SurfEvents.instance.restoring) {
            SurfEvents.instance.restoring = true

            JsonUtils.deserializeLocationMaterialMapFromFile(file).thenAccept { map ->
                val batchSize = 10000 // Adjust the batch size as needed
                // first() throws on an empty map, and the whole restore uses the world of that
                // first key.
                val world = map.keys.first().world
                // Reversed order replays blocks from the last mapped entry first, i.e. bottom
                // layer upward relative to the scan order.
                val iterator = map.entries.reversed().iterator()
                if (SurfEvents.instance.debug) {
                    SurfEvents.instance.logger.info("Started restoring the map arena")
                }
                // Use Bukkit's runTaskTimer to process the blocks in chunks over multiple ticks
                restoringTask = Bukkit.getScheduler().runTaskTimer(SurfEvents.instance, Runnable {
                    // Process a batch of blocks each tick
                    var blocksProcessed = 0
                    // Each tick places at most batchSize blocks; the counter is bumped before
                    // hasNext so the finishing tick also counts toward the limit.
                    while (blocksProcessed < batchSize) {
                        blocksProcessed++
                        if (iterator.hasNext()) {
                            val entry = iterator.next()
                            world?.getBlockAt(entry.key)?.setBlockData(entry.value)
                        } else {
                            // If no more blocks to process, cancel the task and send completion message
                            onComplete("<green>Map restoration successfully done.")
                            SurfEvents.instance.restoring = false
                            restoringTask?.cancel() // Cancel the repeating task
                            break
                        }
                    }

                    // If there are still blocks to process, continue the task in the next tick
                }, 0L, 1L) // Start immediately, repeat every tick
            }.exceptionally {
                // An empty or unreadable map file ends the restore, so later ones can still run.
                SurfEvents.instance.restoring = false
                SurfEvents.instance.logger.warning("Map restoration failed: ${it.message}")
                null
            }
        } else {
            println("You can't start a map restoration while another one is running.")
        }
    }

    /**
     * A missing world name yields a Location with a null world.
     */
    fun getlocation(location: String, configFile: YamlConfiguration): Location {
        val worldName = configFile.getString("$location.world").toString()
        val x = configFile.getDouble("$location.x")
        val y = configFile.getDouble("$location.y")
        val z = configFile.getDouble("$location.z")
        return Location(Bukkit.getWorld(worldName), x, y, z)
    }

    fun launchFirework(location: Location, colors: Set<Color>) {
        val world = location.world ?: Bukkit.getWorlds().first() // Default to first loaded world if none given
        val firework = world.spawn(location, Firework::class.java)
        val meta = firework.fireworkMeta

        // Create a firework effect with the desired colors
        val fireworkEffect = FireworkEffect.builder()
            .withColor(colors)
            .withFade(Color.WHITE)
            .with(FireworkEffect.Type.BALL_LARGE) // Change to any type you like: BALL, BALL_LARGE, STAR, etc.
            .trail(true)
            .flicker(true)
            .build()

        meta.addEffect(fireworkEffect)
        meta.power = 1 // Firework height/duration

        firework.fireworkMeta = meta
        // Detonating at once means power has no visible effect on flight.
        firework.detonate() // Immediate explosion effect
    }

    fun getLocationFromString(string: String): Location {
        val key = string.split(",")
        // Expects "world,x,y,z"; extra fields such as yaw and pitch from locationToString are
        // ignored, and an unknown world falls back to the first loaded world.
        val world = Bukkit.getWorld(key[0]) ?: Bukkit.getWorlds().first()
        return Location(world, key[1].toDouble(), key[2].toDouble(), key[3].toDouble())
    }

    fun locationToString(location: Location): String {
        val sb = StringBuilder()
        // Format is world,x,y,z,yaw,pitch; a null world is written as "null".
        sb.append(location.world?.name).append(',')
        sb.append(location.x).append(',')
        sb.append(location.y).append(',')
        sb.append(location.z).append(',')
        sb.append(location.yaw).append(',')
        sb.append(location.pitch)
        return sb.toString()
    }
    fun parseColors(colorNames: List<String>): List<Color> {
        return colorNames.mapNotNull {
            try {
                // Color names are matched to Color's public static fields by upper-case name;
                // unknown names are logged and dropped.
                val field = Color::class.java.getField(it.uppercase())
                field.get(null) as Color
            } catch (e: Exception) { e.printStackTrace()
                null
            }
        }
    }

    private fun dayOfWeekOf(nextDay: Int, day: String): DayOfWeek {
        // An unrecognised day name falls back to DayOfWeek.of(nextDay), so the callers' filter
        // accepts that entry on every day they check; it matches whichever day is being scanned.
        return DayOfWeek.entries.firstOrNull { it.name.equals(day, ignoreCase = true) } ?: DayOfWeek.of(nextDay)
    }
}
