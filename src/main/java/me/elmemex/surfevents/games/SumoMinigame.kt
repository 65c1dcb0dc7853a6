/*
 * Runs a sumo minigame on top of MiniGame. It has two modes: one-on-one rounds between two
 * entrances, or a free-for-all at the shared entrance. The constructor reads the settings from
 * gameFile and starts loading the kit from gamekit.json in the background, and both announcing and
 * kit-giving wait on that future. startGame sends everyone to the entrance, registers SumoEvents
 * and passes scheduling to SumoTasks, and each round method ends by handing control back to
 * SumoTasks. finishActions cancels those tasks and unregisters the listener.
 */
package me.elmemex.surfevents.games

import java.io.File
import java.util.Stack
import java.util.concurrent.CompletableFuture
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.enums.ScoreboardType
import me.elmemex.surfevents.events.SumoEvents
import me.elmemex.surfevents.tasks.AsyncTasks
import me.elmemex.surfevents.tasks.SumoTasks
import me.elmemex.surfevents.utils.AdventureUtils
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.MiniGame
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.attribute.Attribute
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

class SumoMinigame(pl: JavaPlugin, path: String) : MiniGame(MinigameType.SUMO, pl, path) {
    override val allowBuilding: Boolean
    override val allowPvp: Boolean
    override val disableHunger: Boolean
    override val disableInventory: Boolean
    override val disableDropitem: Boolean
    override val clearInventory: Boolean
    override val scoreboardType: ScoreboardType
    private val nextRoundMessage: String?
    private val roundWinnerMessage: String?
    private val entrance1: Location
    private val entrance2: Location
    val height: Int
    val freeForAll: Boolean
    val file: File
    /**
     * Completes off the main thread once the kit file is read; giveKit uses the map keys as
     * inventory slot indices.
     */
    private val items: CompletableFuture<Map<Int, ItemStack>>

    /**
     * Holds the players still in the duel bracket: each joining player is pushed here, and
     * eliminated players are removed.
     */
    val fighters: Stack<Player>
    val winners: Stack<Player>
    /**
     * Holds the players of the running duel. finishRoundGame takes the first entry as the winner,
     * so the loser has to be gone from this list by then.
     */
    val currentFighters: MutableList<Player>

    init {
        allowBuilding = false
        allowPvp = true
        disableHunger = true
        disableInventory = false
        disableDropitem = true
        clearInventory = true
        scoreboardType = ScoreboardType.PLAYERSALIVE
        nextRoundMessage = gameFile.getString("next-round-message")
        roundWinnerMessage = gameFile.getString("round-winner-message")
        entrance1 = locationForPlayers(path, "entrance1")
        entrance2 = locationForPlayers(path, "entrance2")
        height = gameFile.getInt("height")
        freeForAll = gameFile.getBoolean("free-for-all", false)
        // Each game name gets its own kit file under the plugin data folder.
        file = File(plugin.dataFolder, "data/$gameName/gamekit.json")
        items = AsyncTasks.readSerializedItemAsync(file)
        fighters = Stack()
        winners = Stack()
        currentFighters = mutableListOf()
    }

    override fun playerJoinGame(player: Player) {
        super.playerJoinGame(player)
        fighters.add(player)
    }

    override fun canGamestart(): Boolean {
        // Duels use all three locations, so they must share one world; free-for-all only uses
        // entrance, so it skips the check.
        return if (!freeForAll) {
            entrance1.world == entrance2.world && entrance.world == entrance1.world
        } else {
            true
        }
    }

    override fun startAnnouncing() {
        if (canGamestart()) {
            // Announce only once the kit has been loaded, back on the main thread
            items.thenAccept {
                Bukkit.getScheduler().runTask(plugin) { super.startAnnouncing() }
            }
        } else {
            println("[SurfEvents] This game has some issues on its configuration.")
        }
    }

    override fun eliminatePlayer(player: Player, type: EliminationType) {
        super.eliminatePlayer(player, type)
        if (freeForAll) {
            // In free-for-all the game ends as soon as one player is left, and that player is
            // passed as the only winner.
            if (gameStatus === GameStatus.RUNNING && playersPlaying.size <= 1) {
                finishGame(FinishType.REGULAR, listOf(playersPlaying.first()))
            }
        } else {
            fighters.remove(player)
            // Only a player who leaves by command while fighting triggers handleRound for the
            // current round.
            if (type === EliminationType.COMMANDINGAME && currentFighters.contains(player)) SumoTasks.handleRound(
                player
            )
        }
    }

    override fun startGame() {
        // The game timer is reset before the base class starts the game.
        time = 0
        super.startGame()
        plugin.server.pluginManager.registerEvents(SumoEvents, pl)
        for (player in playersPlaying) {
            player.teleport(entrance)
        }
        if (freeForAll) {
            startFightFree()
        } else {
            SumoTasks.intervalFight()
        }
        SumoTasks.checkPosition()
    }

    fun startFight(player1: Player, player2: Player) {
        // Each fight resets the boss bar countdown to the configured round time.
        gameBossbarTask?.delay = gameFile.getInt("time")
        player1.teleport(entrance1)
        player2.teleport(entrance2)
        // Each fighter is healed to the value of their max-health attribute; a player without that
        // attribute keeps their current health.
        val attribute1 = player1.getAttribute(Attribute.GENERIC_MAX_HEALTH)
        if (attribute1 != null) {
            val maxHealth1 = attribute1.value
            player1.health = maxHealth1
        }
        val attribute2 = player2.getAttribute(Attribute.GENERIC_MAX_HEALTH)
        if (attribute2 != null) {
            val maxHealth2 = attribute2.value
            player2.health = maxHealth2
        }
        player1.foodLevel = 20
        player2.foodLevel = 20
        player1.isInvulnerable = false
        player2.isInvulnerable = false
        giveKit(player1)
        giveKit(player2)
        currentFighters.add(player1)
        currentFighters.add(player2)
        // For example, "%player1% vs %player2%" with Alex and Sam becomes "Alex vs Sam".
        // next-round-message must be configured, or the non-null assertion throws.
        val p1 = Pair("%player1%", player1.name)
        val p2 = Pair("%player2%", player2.name)
        val msg = FileUtils.translateColors(
            FileUtils.replacePlaceholders(p2, FileUtils.replacePlaceholders(p1, nextRoundMessage!!))
        )
        AdventureUtils.sendComponentToPlayers(playersPlaying, msg)
        SumoTasks.finishRound()
    }

    fun startFightFree() {
        gameBossbarTask?.delay = gameFile.getInt("time")
        for (player in playersPlaying) {
            player.teleport(entrance)
            val attribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH)
            if (attribute != null) {
                val maxHealth = attribute.value
                player.health = maxHealth
            }
            player.foodLevel = 20
            player.isInvulnerable = false
            giveKit(player)
        }
        SumoTasks.finishRound()
    }

    fun finishRoundGame() {
        // Throws if no fighter is left in the list.
        val winner = currentFighters.first()
        winners.add(winner)
        // The winner is cleared and healed before waiting at the entrance for a later round.
        winner.inventory.clear()
        val attribute = winner.getAttribute(Attribute.GENERIC_MAX_HEALTH)
        if (attribute != null) {
            val maxHealth = attribute.value
            winner.health = maxHealth
        }
        winner.teleport(entrance)
        val p1 = Pair("%winner%", winner.name)
        val msg = FileUtils.translateColors(FileUtils.replacePlaceholders(p1, roundWinnerMessage!!))
        AdventureUtils.sendComponentToPlayers(playersPlaying, msg)
        // Emptied so the next startFight starts again from exactly two fighters.
        currentFighters.clear()
        SumoTasks.intervalFight()
    }

    override fun finishActions() {
        super.finishActions()
        // Cancels every SumoTasks job started during the game before the listener is removed.
        SumoTasks.intervalFightTaskCancel()
        SumoTasks.finishRoundTaskCancel()
        SumoTasks.handleRoundTaskCancel()
        SumoTasks.checkPositionTaskCancel()
        HandlerList.unregisterAll(SumoEvents)
    }

    // Puts each kit item into its saved slot once the kit file has been read
    private fun giveKit(player: Player) {
        // If the kit is still loading, the items are placed only when the future completes, which
        // can be after the fight has begun.
        items.thenAccept { items ->
            items!!.forEach {
                player.inventory.setItem(it.key, it.value)
            }
        }
    }
}
