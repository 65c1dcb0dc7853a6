/*
 * Defines the Bukkit event fired when a minigame begins, with a companion listener that prepares
 * the match. The handler records the starting player count and clears inventories. It then starts
 * either the game timer or, without a time limit, hides the boss bar, and starts the spectator
 * check. Next it unregisters the shared restriction listeners that this game's flags lift. Finally
 * it announces the start, marks the game RUNNING and may play music.
 */
package me.elmemex.surfevents.events.custom

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.events.commons.BlockBreakEvent
import me.elmemex.surfevents.events.commons.DropitemEvent
import me.elmemex.surfevents.events.commons.HungerEvent
import me.elmemex.surfevents.events.commons.InventoryClick
import me.elmemex.surfevents.events.commons.PvpEvent
import me.elmemex.surfevents.tasks.GameTimer
import me.elmemex.surfevents.tasks.SpectatorsCheckTask
import me.elmemex.surfevents.utils.AdventureUtils
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.MiniGame
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener

class StartGameEvent (val game: MiniGame) : Event() {

    companion object : Listener {
        private val HANDLERS = HandlerList()

        @JvmStatic
        fun getHandlerList() = HANDLERS

        @EventHandler
        fun startGame(event: StartGameEvent) {
            val game = event.game
            // Snapshot of how many players the game began with; later leaves don't change it.
            game.totalPlayers = game.playersPlaying
                .size

            // Iterates a copy so the loop is unaffected if the set changes meanwhile.
            for (player in game.playersPlaying.toList()) {
                player.inventory.clear()
            }
            game.plugin.logSystem?.write(game.gameName + " Starting with " + game.playersPlaying)
            if (game.time != null) {
                val timer = GameTimer(game)
                // No initial delay, then every 20 ticks, roughly once a second; the same schedule
                // is used for the spectator check below.
                timer.runTaskTimer(SurfEvents.instance, 0, 20)
                game.gameBossbarTask = timer
            } else {
                game.bossBar?.removeAll(game.playersPlaying)
            }

            val taskSpec = SpectatorsCheckTask(game)

            taskSpec.runTaskTimer(SurfEvents.instance, 0, 20)

            game.spectatorsTask = taskSpec

            // Each block lifts a restriction by unregistering its listener: allowPvp true removes
            // PvpEvent, while the disable flags work inversely, e.g. disableHunger false removes
            // HungerEvent.
            if (game.allowBuilding) {
                HandlerList.unregisterAll(BlockBreakEvent)
            }

            if (game.allowPvp) {
                HandlerList.unregisterAll(PvpEvent)
            }

            if (!game.disableHunger) {
                HandlerList.unregisterAll(HungerEvent)
            }

            if (!game.disableInventory) {
                HandlerList.unregisterAll(InventoryClick)
            }

            if (!game.disableDropitem) {
                HandlerList.unregisterAll(DropitemEvent)
            }

            AdventureUtils.sendComponentToAll(FileUtils.translateColors("${SurfEvents.instance.config.getString("starting-event")}"))

            // Status becomes RUNNING only after timers and listeners are set up.
            game.gameStatus = GameStatus.RUNNING

            // Music plays here only when enabled and not marked custom; the configured name is
            // lowercased before sending.
            if (game.gameFile.getBoolean("play-music") && !game.gameFile.getBoolean("is-music-custom")) {
                val music = game.gameFile.getString("music")
                if (music != null) {
                    VisualUtils.sendAudio(music.lowercase(), game.playersPlaying)
                } else {
                    println("The music name is misconfigurated in the event.")
                }
            }
        }
    }

    override fun getHandlers(): HandlerList {
        return Companion.HANDLERS
    }
}
