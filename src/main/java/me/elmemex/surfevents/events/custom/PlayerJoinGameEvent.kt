/*
 * Defines the Bukkit event fired when a player joins a minigame, and its companion object both
 * holds the handler list and listens for the event. The handler closes the player's inventory and
 * calls joinActions. That call saves the player's state and pre-join position, teleports them to
 * the lobby and resets effects, health, food, flight and game mode. It then adds them to
 * playersPlaying and sends the join messages. After that, the handler may start the countdown and
 * hides the TAB scoreboard if that integration is on. getHandlerList and getHandlers return the
 * same HANDLERS, as Bukkit's event system expects.
 */
package me.elmemex.surfevents.events.custom

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.tasks.GameAnnounceTask
import me.elmemex.surfevents.tasks.startingTask
import me.elmemex.surfevents.utils.AdventureUtils
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.InventoryUtils
import me.elmemex.surfevents.utils.MiniGame
import me.neznamy.tab.api.TabAPI
import org.bukkit.GameMode
import org.bukkit.attribute.Attribute
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener

class PlayerJoinGameEvent(val game: MiniGame, val player: Player) : Event() {

    companion object : Listener {
        private val HANDLERS = HandlerList()

        @JvmStatic
        fun getHandlerList() = HANDLERS

        @EventHandler
        fun playerJoinGame(event: PlayerJoinGameEvent) {
            val game = event.game
            val player = event.player
            player.closeInventory()
            joinActions(game, player)
            // Checked after joinActions has added the player, so with startingWith 4 the fourth
            // join starts the countdown; the WARMUP check stops later joins from restarting it.
            if (game.playersPlaying.size >= game.startingWith && game.gameStatus == GameStatus.WARMUP) {
                // currentDelay is reloaded from the game file for each new countdown.
                game.currentDelay = game.gameFile.getInt("starting-time-delay")
                startStarting(game)
            }

            if (SurfEvents.instance.tab) {
                val tab = TabAPI.getInstance()
                val scoreboardMng = tab.scoreboardManager
                val tabPlayer = tab.getPlayer(event.player.uniqueId)
                if (tabPlayer != null && scoreboardMng != null && scoreboardMng.hasScoreboardVisible(tabPlayer)) {
                    scoreboardMng.toggleScoreboard(tabPlayer, false)
                }
            }
        }

        private fun startStarting(game: MiniGame) {
            game.gameStatus = GameStatus.STARTING
            // Announcements stop once the countdown begins.
            GameAnnounceTask.announceTimerCancel()
            val task = startingTask(game)
            // delayStarting is in seconds; at 20 ticks per second, 10 gives a 200-tick delay.
            task.runTaskLater(SurfEvents.instance, game.delayStarting * 20L)
            game.startingTask = task
        }

        private fun joinActions(game: MiniGame, player: Player) {
            game.plugin.logSystem?.write("${player.name} is joining the game ${game.gameName}")

            // Only the first passenger is removed.
            if (!player.passengers.isEmpty()) {
                player.removePassenger(player.passengers.first())
            }
            if (player.vehicle != null) {
                player.vehicle?.removePassenger(player)
            }

            // Saved before anything below changes the player, and the location is stored before
            // the teleport, so both reflect the pre-join state.
            InventoryUtils.savePlayerInfo(player)
            game.playersLoc[player] = player.location
            player.teleport(game.lobby)

            game.playerNames[player] = player.playerListName

            player.activePotionEffects.forEach { player.removePotionEffect(it.type) }

            val maxHealthAttribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH)

            if (maxHealthAttribute != null) {
                val maxHealth = maxHealthAttribute.value

                if (game.customHealth) {
                    val health = game.health
                    // Sets both the base maximum and current health to the game's value, e.g. 40.0
                    // gives twenty hearts.
                    player.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.baseValue = health
                    player.health = health
                } else {
                    // Adds every modifier amount to the base as if all were additive, e.g. base 20
                    // plus a +4 modifier gives 24.
                    var finalHealth = maxHealthAttribute.baseValue

                    val modifiers = player.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.modifiers
                    if (modifiers != null) {
                        for (mod in modifiers) {
                            finalHealth += mod.amount
                        }
                    }

                    try {
                        player.health = finalHealth
                    } catch (e: IllegalArgumentException) {
                        // setHealth rejects values above the real maximum, which can happen when
                        // modifiers are not additive, so the attribute's computed value is used
                        // instead.
                        player.health = maxHealth
                    }
                }
            }

            player.foodLevel = 20

            // Flight is stopped before the switch to survival.
            if (player.allowFlight && player.isFlying) {
                player.isFlying = false
            }
            player.gameMode = GameMode.SURVIVAL

            game.joinCommands(player)

            val msg = "${SurfEvents.instance.config.getString("player-join-message")}"

            // Added before the broadcast, so the joining player also receives the join message.
            game.playersPlaying.add(player)
            AdventureUtils.sendComponentToPlayers(
                game.playersPlaying.toList(),
                FileUtils.translateColors(FileUtils.replacePlaceholders("%player%" to player.name, msg))
            )
            SurfEvents.instance.audience?.player(player)
                ?.sendMessage(FileUtils.translateColors("${game.gameFile.getString("join-message")}"))

            // Game-specific welcome goes only to the joiner, and the player is then added to the
            // boss bar.
            game.bossBar?.addViewer(player)
        }
    }

    override fun getHandlers(): HandlerList {
        return HANDLERS
    }



}
