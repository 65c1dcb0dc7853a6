/*
 * Defines a custom Bukkit event that removes one player from a minigame, and its companion object
 * is also the listener that handles it. Firing the event passes the game, the player and the
 * elimination type to eliminatePlayer. That handler resets the player's nametag. Then, only for
 * players in the game's playing or spectating lists, it logs the elimination, restores the
 * player's vitals and trims the top-five scores. It also runs cleanup and play counting for that
 * type, broadcasts a configured message, and finally removes the player from playersPlaying. The
 * companion must be registered as a listener for any of this to run.
 */
package me.elmemex.surfevents.events.custom

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.enums.ScoreboardType
import me.elmemex.surfevents.tasks.AsyncTasks
import me.elmemex.surfevents.utils.AdventureUtils
import me.elmemex.surfevents.utils.DataUtils
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.InventoryUtils
import me.elmemex.surfevents.utils.JsonUtils
import me.elmemex.surfevents.utils.MiniGame
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.Bukkit
import org.bukkit.attribute.Attribute
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener

class EliminatePlayerEvent(val game: MiniGame, val player: Player, val type: EliminationType) : Event() {

    companion object : Listener {
        private val HANDLERS = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList {
            return HANDLERS
        }

        @EventHandler
        fun eliminatePlayer(event: EliminatePlayerEvent) {
            val game = event.game
            val player = event.player
            val type = event.type

            // The nametag is reset before the membership check, so this also happens for a player
            // who is in neither list; everything after it is skipped for such a player.
            game.scoreboard.resetNametag(player)

            if (game.playersPlaying.contains(player) || game.playersSpectating.contains(player)) {
                game.plugin.logSystem?.write("${player.name} eliminated from ${game.gameName} by ${type.name}")
                VisualUtils.cancelMusic(player)
                game.bossBar?.removeViewer(player)
                // Readies the player to leave: fire is put out and health is set to the max-health
                // attribute value, which is left alone if the attribute is absent. Food is
                // refilled to 20 and every active potion effect is removed.
                player.fireTicks = 0
                player.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.value?.let { player.health = it }
                player.foodLevel = 20
                player.activePotionEffects.takeIf { it.isNotEmpty() }?.forEach { player.removePotionEffect(it.type) }

                // if game clear player inventory
                if(game.clearInventory) player.inventory.clear()

                // Placeholder token paired with the eliminated player's name, handed with the
                // chosen message to FileUtils.replacePlaceholders for the broadcast.
                val placeholders: Pair<String, String> = Pair("%player%", player.name)
                // Every branch of the when below assigns this from the plugin config: the leave
                // message for the leaving, disconnecting and finishing types, and the eliminated
                // message for REGULAR.
                var message: String? = null

                // With a per-player score scoreboard, the player's name is dropped from both
                // top5Keys and the top5 entries, so the two stay in step and the player leaves the
                // leading scores.
                if(game.scoreboardOn && game.scoreboardType == ScoreboardType.PLAYERSCORES){
                    if(game.top5Keys.contains(player.name)){
                        game.top5Keys.remove(player.name)
                        game.top5.removeIf { it.key == player.name }
                    }
                }


                // The elimination type decides the cleanup. COMMANDWARMUP restores the player
                // without counting a play. COMMANDINGAME always adds one play to the player's
                // stats, DISCONNECTION adds one outside WARMUP and STARTING, and REGULAR adds one
                // when spectating is off.
                when (type) {
                    EliminationType.COMMANDWARMUP-> {
                        game.leaveCommands(player)
                        AsyncTasks.teleportPlayerTask(player, game.exit)
                        message = SurfEvents.instance.config.getString("player-leave-message").toString()
                        Bukkit.getScoreboardManager()?.let {
                            player.scoreboard = it.mainScoreboard
                        }
                        InventoryUtils.restorePlayerInfo(player)
                    }
                    EliminationType.COMMANDINGAME -> {
                        game.leaveCommands(player)
                        // A player leaving mid-game may be spectating, so spectator mode is undone
                        // before the teleport to the exit.
                        game.removePlayerFromSpectatorMode(player)
                        AsyncTasks.teleportPlayerTask(player, game.exit)
                        message = SurfEvents.instance.config.getString("player-leave-message").toString()
                        Bukkit.getScoreboardManager()?.let {
                            player.scoreboard = it.mainScoreboard
                        }
                        InventoryUtils.restorePlayerInfo(player)
                        // Counts one play. totalPlays rises by one, and the per-game and
                        // per-event-type maps are incremented: for example, {"race"=2} becomes
                        // {"race"=3}, a missing key starts at 1, and a null map is replaced by a
                        // new map holding only this entry. The stats are then saved through the
                        // stats manager and cached in DataUtils.winsCache. A player with no stats
                        // yet gets new data created with 0 instead.
                        SurfEvents.instance.statsManager?.getPlayerStats(player.uniqueId.toString())?.let { it ->
                            it.totalPlays = it.totalPlays?.plus(1)
                            it.gamePlays?.let {plays ->
                                if (plays.containsKey(game.gameName)) {
                                    plays[game.gameName]?.let { count -> plays[game.gameName] = count + 1 }
                                } else {
                                    plays[game.gameName] = 1
                                }
                            } ?: run { it.gamePlays = mutableMapOf(game.gameName to 1) }
                            // This local type is the event-type string from the game's file, and
                            // within this block it shadows the EliminationType type.
                            val type = game.gameFile.getString("event-type").toString()
                            it.typePlays?.let {plays ->
                                if (plays.containsKey(type)) {
                                    plays[type]?.let { count -> plays[type] = count + 1 }
                                } else {
                                    plays[type] = 1
                                }
                            } ?: run { it.typePlays = mutableMapOf(type to 1) }
                            SurfEvents.instance.statsManager?.updateStats(player.uniqueId.toString(), it)
                            DataUtils.winsCache[player.uniqueId.toString()] = it
                        } ?: JsonUtils.createNewPlayerData(player, 0, game.gameName)
                    }
                    EliminationType.DISCONNECTION -> {
                        message = SurfEvents.instance.config.getString("player-leave-message").toString()
                        // Players still playing and spectators are both handled and taken out of
                        // the game.
                        if(game.playersPlaying.contains(player) || game.playersSpectating.contains(player)){
                            game.leaveCommands(player)
                            Bukkit.getScoreboardManager()?.let {
                                player.scoreboard = it.mainScoreboard
                            }
                            // Teleports with a direct call rather than through
                            // AsyncTasks.teleportPlayerTask, which the other branches use.
                            player.teleport(game.exit)
                            game.playersSpectating.remove(player)

                            // A disconnect during WARMUP or STARTING counts no play; in any other
                            // status the same play counting as in COMMANDINGAME runs.
                            if(game.gameStatus != GameStatus.WARMUP && game.gameStatus != GameStatus.STARTING) {
                                SurfEvents.instance.statsManager?.getPlayerStats(player.uniqueId.toString())?.let { it ->
                                    it.totalPlays = it.totalPlays?.plus(1)
                                    it.gamePlays?.let {plays ->
                                        if (plays.containsKey(game.gameName)) {
                                            plays[game.gameName]?.let { count -> plays[game.gameName] = count + 1 }
                                        } else {
                                            plays[game.gameName] = 1
                                        }
                                    } ?: run { it.gamePlays = mutableMapOf(game.gameName to 1) }
                                    val type = game.gameFile.getString("event-type").toString()
                                    it.typePlays?.let {plays ->
                                        if (plays.containsKey(type)) {
                                            plays[type]?.let { count -> plays[type] = count + 1 }
                                        } else {
                                            plays[type] = 1
                                        }
                                    } ?: run { it.typePlays = mutableMapOf(type to 1) }
                                    SurfEvents.instance.statsManager?.updateStats(player.uniqueId.toString(), it)
                                    DataUtils.winsCache[player.uniqueId.toString()] = it
                                } ?: JsonUtils.createNewPlayerData(player, 0, game.gameName)
                            }
                        }
                    }
                    EliminationType.FINISHING -> {
                        // A finishing player is taken out of playersSpectating if present. Their
                        // scoreboard is not reset here, and no play is counted.
                        if (game.playersSpectating.contains(player)) {
                            game.playersSpectating.remove(player)
                        }
                        game.leaveCommands(player)
                        message = SurfEvents.instance.config.getString("player-leave-message").toString()
                        AsyncTasks.teleportPlayerTask(player, game.exit)
                        InventoryUtils.restorePlayerInfo(player)
                    }
                    EliminationType.REGULAR -> {
                        message = SurfEvents.instance.config.getString("player-eliminated-message").toString()
                        // Spectating players keep the game scoreboard and inventory state, and their
                        // play is counted when they leave or the game ends; only those who cannot
                        // spectate are restored, sent to the exit and counted here.
                        if (game.canSpectate) {
                            game.addPlayerToSpectatorMode(player)
                        } else {
                            InventoryUtils.restorePlayerInfo(player)
                            AsyncTasks.teleportPlayerTask(player, game.exit)
                            Bukkit.getScoreboardManager()?.let {
                                player.scoreboard = it.mainScoreboard
                            }
                        // The same play counting as in COMMANDINGAME. It sits inside the else
                        // branch, so it runs only when spectating is off.
                        SurfEvents.instance.statsManager?.getPlayerStats(player.uniqueId.toString())?.let { it ->
                            it.totalPlays = it.totalPlays?.plus(1)
                            it.gamePlays?.let {plays ->
                                if (plays.containsKey(game.gameName)) {
                                    plays[game.gameName]?.let { count -> plays[game.gameName] = count + 1 }
                                } else {
                                    plays[game.gameName] = 1
                                }
                            } ?: run { it.gamePlays = mutableMapOf(game.gameName to 1) }
                            val type = game.gameFile.getString("event-type").toString()
                            it.typePlays?.let {plays ->
                                if (plays.containsKey(type)) {
                                    plays[type]?.let { count -> plays[type] = count + 1 }
                                } else {
                                    plays[type] = 1
                                }
                            } ?: run { it.typePlays = mutableMapOf(type to 1) }
                            SurfEvents.instance.statsManager?.updateStats(player.uniqueId.toString(), it)
                            DataUtils.winsCache[player.uniqueId.toString()] = it
                        } ?: JsonUtils.createNewPlayerData(player, 0, game.gameName)
                        }
                    }
                }
                // announce the elimination to everyone still in the player list
                AdventureUtils.sendComponentToPlayers(game.playersPlaying,
                    FileUtils.translateColors(FileUtils.replacePlaceholders(placeholders, message)))
                // Removal comes after the broadcast, so a player who was playing still receives
                // their own message. Only the branches above remove players from
                // playersSpectating; this line does not.
                if (game.playersPlaying.contains(player)) game.playersPlaying.remove(player)
            }
        }
    }

    /**
     * Instance accessor that Bukkit requires on every event; it returns the same shared list as
     * getHandlerList.
     */
    override fun getHandlers(): HandlerList {
        return HANDLERS
    }

}
