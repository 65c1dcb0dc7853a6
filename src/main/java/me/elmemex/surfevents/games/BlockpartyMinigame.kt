/*
 * Runs a block party game on a one-layer floor between two configured corners. Each tile gets a
 * random wool colour, and a call can later clear every tile not matching one chosen colour. An
 * optional WorldEdit schematic can be pasted at the entrance. Starting the game hands control to a
 * countdown task, and finishing cancels the round tasks kept in BlockpartyTasks.
 */
package me.elmemex.surfevents.games

import com.sk89q.worldedit.WorldEdit
import com.sk89q.worldedit.bukkit.BukkitAdapter
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats
import com.sk89q.worldedit.function.operation.Operations
import com.sk89q.worldedit.math.BlockVector3
import com.sk89q.worldedit.session.ClipboardHolder
import java.io.File
import java.io.FileInputStream
import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.enums.ScoreboardType
import me.elmemex.surfevents.tasks.BlockpartyTasks
import me.elmemex.surfevents.tasks.GameCountdownTask
import me.elmemex.surfevents.utils.Functions
import me.elmemex.surfevents.utils.MiniGame
import org.bukkit.Material
import org.bukkit.plugin.java.JavaPlugin

/**
 * Game rules are fixed by the overrides below, while timings and corners come from this game's
 * config file.
 */
class BlockpartyMinigame (pl: JavaPlugin, path: String) : MiniGame(MinigameType.BLOCKPARTY, pl, path){
    fun getLocations() = locations

    override val allowBuilding = false
    override val allowPvp = false
    override val disableHunger = true
    override val disableInventory = true
    override val clearInventory = true
    override val disableDropitem = true
    override val scoreboardType = ScoreboardType.PLAYERSALIVE

    /**
     * Bukkit's getInt returns 0 when a key is missing, so unset timings become zero.
     */
    private val startingTime = gameFile.getInt("starting-time")
    val timeLimit = gameFile.getInt("time-limit")

    val intervalTime = gameFile.getInt("safe-interval")

    val corner1 = locationForBlocks(path, "corner1")
    private val corner2 = locationForBlocks(path, "corner2")

    /**
     * The loops below read indices 0..1 as the X range and 2..3 as the Z range; a reversed pair
     * gives an empty Kotlin range, so nothing is changed.
     */
    private val locations = Functions.getMinAndMaxLocs(corner1, corner2)

    /**
     * Without WorldEdit this stays false whatever the config says.
     */
    val schematic = if (plugin.worldEdit) gameFile.getBoolean("use-schematics") else false
    /**
     * listFiles gives null when the folder is missing, which pasteSchematic handles through its
     * safe calls.
     */
    private val schematics = File(plugin.dataFolder, "data/$path/schematics").listFiles()

    override fun canGamestart(): Boolean {
        // Corners 150 blocks apart pass; corners 250 apart, or in different worlds, fail.
        return corner1.world == corner2.world && corner1.distance(corner2) <= 200
    }

    override fun startAnnouncing() {
        if (canGamestart()){
            super.startAnnouncing()
            // The floor is coloured only after the announcement starts, and only for a valid
            // config.
            randomBlocks()
        } else{
            println("[SurfEvents] This game has some issues on its configuration.")
        }
    }

    fun pasteSchematic() {
        if (plugin.worldEdit) {
            // A null schematic list passes null down the chain, so the reader is null and the
            // warning branch runs.
            val schem = schematics?.random()
            val format = schem?.let { ClipboardFormats.findByFile(it) }
            val clipboardReader = format?.getReader(schem?.let { FileInputStream(it) })
            if (clipboardReader != null) {
                // Closing the reader also closes the file stream.
                val clipboard = clipboardReader.use { it.read() }

                // The paste uses the entrance's world, not the corners' world.
                val world = BukkitAdapter.adapt(entrance.world)
                val editSession = WorldEdit.getInstance().newEditSession(world)
                // Aligns the schematic's minimum corner with the entrance on X and Z
                val operation = ClipboardHolder(clipboard)
                    .createPaste(editSession)
                    .to(BlockVector3.at(entrance.x - clipboard.minimumPoint.x(), entrance.y, entrance.z - clipboard.minimumPoint.z()))
                    .ignoreAirBlocks(true)
                    .build()
                // The paste is completed before the session is closed, so its queued changes are
                // written.
                Operations.complete(operation)
                editSession.close()
            } else {
                plugin.logger.warning("[Surf Events] Blockparty WorldEdit error n:2." +
                        " Please report this error to the plugin creator.")
            }
        }
    }

    fun randomBlocks(){
        // Every tile is set on its own, so neighbouring tiles may share a colour.
        for (x in locations[0]..locations[1]){
            for (z in locations[2]..locations[3]){
                // The floor height is always corner1's Y, whatever corner2's Y is.
                corner1.world!!.getBlockAt(x, corner1.y.toInt(), z).type = randomWool()
            }
        }
    }

    // Removes every floor block that is not of the given type
    fun onlyOneType(block: Material){
        for (x in locations[0]..locations[1]){
            for (z in locations[2]..locations[3]){
                // Air tiles also differ from the chosen type, so they are set to air again without
                // any effect.
                if (corner1.world!!.getBlockAt(x, corner1.y.toInt(), z).type != block){
                    corner1.world!!.getBlockAt(x, corner1.y.toInt(), z).type = Material.AIR
                }
            }
        }
    }

    override fun startGame() {
        super.startGame()

        if (gameFile.getBoolean("teleport-to-entrance", true)){
            for (player in playersPlaying){
                player.teleport(entrance)
            }
        }

        // A missing starting-delay also yields 0 ticks.
        val delay = if (gameFile.getBoolean("use-countdown", false)) gameFile.getInt("starting-delay") else 0
        val task = GameCountdownTask(this, delay)
        // The task starts at once and repeats every 20 ticks, which is one second.
        task.runTaskTimer(SurfEvents.instance, 0, 20)
        countdownTask = task
    }

    override fun finishActions() {
        super.finishActions()
        // Each round task is cancelled after the base class's finishing steps.
        BlockpartyTasks.finishRoundTaskCancel()
        BlockpartyTasks.intervalTaskCancel()
        BlockpartyTasks.startRoundTaskCancel()
        BlockpartyTasks.checkPositionTaskCancel()
        BlockpartyTasks.cancelActionBar()
    }

    /**
     * Converts seconds to ticks, so a starting-time of 5 gives 100 ticks.
     */
    var delay = startingTime * 20L

    companion object{
        fun randomWool(): Material {
            val wools = listOf(Material.RED_WOOL, Material.GREEN_WOOL, Material.BLACK_WOOL, Material.BLUE_WOOL,
                Material.BROWN_WOOL, Material.CYAN_WOOL, Material.GRAY_WOOL, Material.YELLOW_WOOL, Material.LIGHT_BLUE_WOOL,
                Material.LIGHT_GRAY_WOOL, Material.LIME_WOOL, Material.MAGENTA_WOOL, Material.ORANGE_WOOL, Material.PURPLE_WOOL,
                Material.WHITE_WOOL, Material.PINK_WOOL)
            // Each of the 16 colours is equally likely.
            return wools.random()
        }
    }
}
