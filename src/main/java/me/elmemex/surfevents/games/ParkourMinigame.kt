/*
 * Runs a timed parkour round on top of the shared MiniGame lifecycle. startGame sets the time
 * limit, places every player at the entrance, seeds each one's checkpoint there and hands out a
 * blaze rod when checkpoints are enabled, then registers ParkourEvents and starts the ParkourTasks
 * timers. updateCheckpoint and teleportToCheckpoint share the checkpoints map and do nothing for a
 * player with no entry. eliminatePlayer ends the round once nobody is left, and finishActions
 * cancels both timers and unregisters the listener.
 */
package me.elmemex.surfevents.games

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.enums.ScoreboardType
import me.elmemex.surfevents.events.ParkourEvents
import me.elmemex.surfevents.tasks.ParkourTasks
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.Functions
import me.elmemex.surfevents.utils.ItemBuilder
import me.elmemex.surfevents.utils.MiniGame
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.plugin.java.JavaPlugin

/*Default class to parkour, it contains all the variables, methods and overrides to
* differentiate each type of minigame*/
class ParkourMinigame(pl: JavaPlugin, path: String) : MiniGame(MinigameType.PARKOUR, pl, path) {

    override val allowBuilding = false
    override val allowPvp = false
    override val disableHunger = true
    override val disableInventory = true
    override val clearInventory = true
    override val disableDropitem = true
    override val scoreboardType = ScoreboardType.PLAYERSALIVE
    val useCheckpoint = gameFile.getBoolean("use-checkpoints", true)
    /**
     * Entries are created only in startGame when use-checkpoints is on, so with checkpoints
     * disabled both checkpoint methods silently do nothing.
     */
    private val checkpoints: MutableMap<Player, Location> = mutableMapOf()
    /**
     * Null when the sign-lines key is absent from the game file.
     */
    val signArray = gameFile.getList("sign-lines")?.toList()


    /*This method checks if the checkpoint should be update, if so updates it*/
    fun updateCheckpoint(player: Player) {
        checkpoints[player]?.let {
            // Moves the checkpoint only once the player is more than 3 blocks from the stored
            // spot. For example, 4 blocks away it is replaced by the block-centred current
            // position and a message is sent, while 2.5 blocks away nothing changes.
            if (it.distance(player.location) > 3) {
                checkpoints[player] =
                        Functions.adjustToBlockCenterPlayer(player.location, player.location.yaw, player.location.pitch)
                VisualUtils.sendComponent(gameFile.getString("update-checkpoint-message").toString(), player)
            }
        }
    }


    /*This method teleports the player to its last checkpoint*/
    fun teleportToCheckpoint(player: Player) {
        checkpoints[player]?.let {
            player.teleport(it)
            VisualUtils.sendComponent(gameFile.getString("teleport-checkpoint-message").toString(), player)
        }
    }


    //Overrides the superclass check, the game can always start
    override fun canGamestart(): Boolean {
        return true
    }


    //Overrides the start game and add new actions
    override fun startGame() {
        // Falls back to 300 when time-limit is missing, and is assigned before super.startGame
        // runs.
        time = gameFile.getInt("time-limit", 300)
        super.startGame()

        ParkourTasks.checkPosition()
        val msg = FileUtils.translateColors(gameFile.getString("starting-message").toString())

        playersPlaying.forEach {
            it.teleport(entrance)
            SurfEvents.instance.audience?.player(it)?.sendMessage(msg)

            if (useCheckpoint) {
                // Seeding with the entrance lets teleportToCheckpoint work before the first
                // updateCheckpoint.
                checkpoints[it] = entrance
                it.inventory.addItem(
                        ItemBuilder(Material.BLAZE_ROD).name(gameFile.getString("checkpoint-item-name").toString()).build()
                )
            }
        }
        plugin.server.pluginManager.registerEvents(ParkourEvents, plugin)
        ParkourTasks.finishGame()
    }


    //Overrides the elimination of players and add new actions
    override fun eliminatePlayer(player: Player, type: EliminationType) {
        super.eliminatePlayer(player, type)
        // Limited to RUNNING, so eliminations in other states never call finishGame.
        if (gameStatus == GameStatus.RUNNING) {
            if (playersPlaying.size == 0) {
                finishGame(FinishType.REGULAR)
            }
        }
    }


    //Overrides the finish actions
    override fun finishActions() {
        super.finishActions()
        ParkourTasks.finishGameTaskCancel()
        ParkourTasks.checkPositionTaskCancel()
        HandlerList.unregisterAll(ParkourEvents)
    }
}
