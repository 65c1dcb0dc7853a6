/*
 * Ends a running minigame by firing a custom Bukkit event, and the event's companion object also
 * listens for that event. The handler takes a copy of the playing set, then resets boss bars,
 * inventories and scoreboards. It then branches on the finish type to announce the outcome and
 * empty the playing set. Non-winners in both the playing and spectating sets get one play added to
 * their total, per-game and per-type counters. Last, it either starts a FinishingPhase for a
 * regular finish with the phase enabled, or it runs finish commands and closeGame, which clears
 * every player set and schedules final commands and prizes after a delay.
 */
package me.elmemex.surfevents.events.custom

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.tasks.AsyncTasks
import me.elmemex.surfevents.tasks.GameAnnounceTask
import me.elmemex.surfevents.tasks.ScoreboardTasks
import me.elmemex.surfevents.utils.AdventureUtils
import me.elmemex.surfevents.utils.DataUtils
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.FinishingPhase
import me.elmemex.surfevents.utils.InventoryUtils
import me.elmemex.surfevents.utils.JsonUtils
import me.elmemex.surfevents.utils.MiniGame
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.attribute.Attribute
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener

/**
 * winners defaults to null, and on a REGULAR finish a null or empty list leads to the no-winners
 * broadcast instead of a win update.
 */
class FinishGameEvent(
    val game: MiniGame,
    val type: FinishType,
    val winners: List<Player>? = null
) : Event() {
    /**
     * Bukkit looks up handlers through a static getHandlerList, so both that method and this
     * instance method return the one list held by the companion.
     */
    override fun getHandlers(): HandlerList = FinishGameEvent.getHandlerList()

    /**
     * Because the companion is a Listener, its finishGame receives every FinishGameEvent once the
     * companion is registered with the plugin manager.
     */
    companion object : Listener {
        private val HANDLERS = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLERS

        @EventHandler
        fun finishGame(event: FinishGameEvent) {
            val game = event.game
            val winners = event.winners
            val type = event.type

            game.plugin.logSystem?.write("${game.gameName} is finishing with $winners as winners. The finish type was ${type.name}")

            // The boss bar is taken off both sets before the when block below clears
            // playersPlaying.
            game.bossBar?.removeAll(game.playersPlaying)
            game.bossBar?.removeAll(game.playersSpectating)

            // Only playing players are reset here; spectators get the same heal and food reset in
            // their own loop further down, whatever clearInventory says.
            if (game.clearInventory) {
                game.playersPlaying.forEach {
                    it.inventory.clear()
                    // Health is set to the current value of the max-health attribute; if the
                    // player has no such attribute, health is left as it was.
                    val health = it.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.value
                    if (health != null) it.health = health
                    it.foodLevel = 20
                    val potEffects = it.activePotionEffects

                    if (potEffects.isNotEmpty()) {
                        potEffects.forEach { p ->
                            it.removePotionEffect(p.type)
                        }
                    }

                }
            }

            // The copy is taken before the when block clears playersPlaying, so the cleanup and
            // stats loops below still reach everyone who was playing.
            val players = game.playersPlaying.toList()



            // Every non-REGULAR branch empties playersPlaying. Later code that joins
            // playersPlaying with playersSpectating therefore holds only spectators in those
            // cases. REGULAR keeps the set for the finishing phase or for closeGame.
            when(type) {
                FinishType.CANCELWARMUP -> {
                    game.playersPlaying.clear()
                    GameAnnounceTask.announceTimerCancel()
                    AdventureUtils.sendComponentToAll(FileUtils.translateColors
                        ("${SurfEvents.instance.config.getString("event-cancelled-message")}"))

                }
                FinishType.CANCELRUNNING -> {
                    game.playersPlaying.clear()
                    // This uses the copy because playersPlaying was just cleared; each player is
                    // set back to survival and sent to the game's exit.
                    players.forEach {
                        AsyncTasks.changeGamemodeTask(it, GameMode.SURVIVAL)
                        AsyncTasks.teleportPlayerTask(it, game.exit)
                    }
                    AdventureUtils.sendComponentToAll(FileUtils.translateColors
                        ("${SurfEvents.instance.config.getString("event-cancelled-message")}"))
                }
                FinishType.TIMELMIT -> {
                    game.playersPlaying.clear()

                    // If the config key is missing, the string template yields the text null
                    // instead of failing.
                    val message = "${SurfEvents.instance.config.getString("time-limit-message")}"

                    AdventureUtils.sendComponentToAll(FileUtils.translateColors(message))
                }
                FinishType.NOTENOUGHPLAYERS -> {
                    game.playersPlaying.clear()
                    AdventureUtils.sendComponentToAll(FileUtils.translateColors
                        ("${SurfEvents.instance.config.getString("not-enough-players-message")}"))
                }
                FinishType.REGULAR -> {
                    // Winners are recorded here with a count of 1, and the play-count loops below
                    // skip them.
                    if (winners != null && winners.isNotEmpty()) {
                        JsonUtils.updatePlayerWins(winners, 1, game.gameName)
                    } else {
                        val message = "${SurfEvents.instance.config.getString("no-winners-message")}"

                        AdventureUtils.sendComponentToAll(FileUtils.translateColors(message))
                    }
                }
            }

            // Cancelar Finishing phase
            if (type != FinishType.CANCELRUNNING && type != FinishType.REGULAR) {
                // This covers CANCELWARMUP, TIMELMIT and NOTENOUGHPLAYERS, and the ?. call does
                // nothing when finishingPhase is null.
                game.finishingPhase?.cancelPhase()
            }



            players.forEach {

                // Offline players skip the teleport and cleanup but still fall through to the
                // stats update below.
                if (it.isOnline) {

                    // When the finishing phase is used on a regular finish, restoring and
                    // teleporting players is left for later; every other case does it now.
                    if (!game.useFinishingPhase || type != FinishType.REGULAR)
                        finishPlayerActions(it, game)

                    game.scoreboard.resetNametag(it)

                    Bukkit.getScoreboardManager()?.let { scr -> it.scoreboard = scr.mainScoreboard }
                    it.activePotionEffects.forEach { effect -> it.removePotionEffect(effect.type) }
                    VisualUtils.cancelMusic(it)
                }

                // A cancelled warm-up counts as no play for anyone, and winners are left out of
                // the play count.
                if (type == FinishType.CANCELWARMUP || winners?.contains(it) == true) return@forEach
                // Sumar la partida jugada a los que no ganaron
                SurfEvents.instance.statsManager?.getPlayerStats(it.uniqueId.toString())?.let { data ->
                    data.totalPlays = data.totalPlays?.plus(1)

                    data.gamePlays?.let { gp ->
                        if (gp.containsKey(game.gameName)) {
                            // For example, a stored count of 3 for this game becomes 4, and a game
                            // not yet in the map starts at 1.
                            gp[game.gameName]?.let { count -> gp[game.gameName] = count + 1 }
                        } else {
                            gp[game.gameName] = 1
                        }
                    } ?: run  { data.gamePlays = mutableMapOf(game.gameName to 1) }

                    // The type key comes from the game file's event-type entry, and a missing
                    // entry becomes the key "null".
                    val gameType = "${game.gameFile.getString("event-type")}"

                    data.typePlays?.let { tp ->
                        if (tp.containsKey(gameType)) {
                            tp[gameType]?.let { count -> tp[gameType] = count + 1 }
                        } else {
                            tp[gameType] = 1
                        }
                    } ?: run  { data.typePlays = mutableMapOf(gameType to 1) }

                    SurfEvents.instance.statsManager?.updateStats(it.uniqueId.toString(), data)

                    // The cache entry for this UUID string is set to the same object that was just
                    // passed to updateStats.
                    DataUtils.winsCache[it.uniqueId.toString()] = data
                } ?: run {
                    // This is reached when statsManager is null or has no record for this UUID.
                    JsonUtils.createNewPlayerData(it, 0, game.gameName)
                }
            }


            if (game.playersSpectating.isNotEmpty()) {
                game.playersSpectating.forEach {
                    // The skip rule and counter updates here match the loop over playing players,
                    // now applied to spectators.
                    if (type != FinishType.CANCELWARMUP && winners?.contains(it) != true) {
                        SurfEvents.instance.statsManager?.getPlayerStats(it.uniqueId.toString())?.let { data ->
                            data.totalPlays = data.totalPlays?.plus(1)

                            data.gamePlays?.let { gp ->
                                if (gp.containsKey(game.gameName)) {
                                    gp[game.gameName]?.let { count -> gp[game.gameName] = count + 1 }
                                } else {
                                    gp[game.gameName] = 1
                                }
                            } ?: run  { data.gamePlays = mutableMapOf(game.gameName to 1) }

                            val gameType = "${game.gameFile.getString("event-type")}"

                            data.typePlays?.let { tp ->
                                if (tp.containsKey(gameType)) {
                                    tp[gameType]?.let { count -> tp[gameType] = count + 1 }
                                } else {
                                    tp[gameType] = 1
                                }
                            } ?: run  { data.typePlays = mutableMapOf(gameType to 1) }

                            SurfEvents.instance.statsManager?.updateStats(it.uniqueId.toString(), data)

                            DataUtils.winsCache[it.uniqueId.toString()] = data
                        } ?: run {
                            JsonUtils.createNewPlayerData(it, 0, game.gameName)
                        }
                    }

                    if (it.isOnline) {
                        if (!game.useFinishingPhase || type != FinishType.REGULAR)
                            finishPlayerActions(it, game)

                        game.scoreboard.resetNametag(it)

                        // Unlike playing players, spectators are always set to survival and healed
                        // here.
                        AsyncTasks.changeGamemodeTask(it, GameMode.SURVIVAL)
                        it.activePotionEffects.forEach { effect -> it.removePotionEffect(effect.type) }

                        val health = it.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.value
                        if (health != null) it.health = health
                        it.foodLevel = 20

                        Bukkit.getScoreboardManager()?.let { board -> it.scoreboard = board.mainScoreboard }
                    }
                }
            }

            game.cancelBossbar()
            // Each winner gets one broadcast, with %winner% replaced by that player's name; with
            // the finishing phase on a regular finish, this step is skipped here.
            if (!game.useFinishingPhase || type != FinishType.REGULAR) {
                winners?.forEach {
                    val message = "${SurfEvents.instance.config.getString("winner-message")}"
                    AdventureUtils.sendComponentToAll(FileUtils.translateColors(FileUtils.replacePlaceholders("%winner%" to it.name, message)))
                }
            }
            ScoreboardTasks.updateScoreboardTaskCancel()
            game.finishActions()

            // Si se entra al Finishing Phase
            if (type == FinishType.REGULAR && game.plugin.config.getBoolean("finishing-phase.enabled")) {
                // The status switches to FINISHING before the phase is built with the same winners
                // list and started.
                game.gameStatus = GameStatus.FINISHING
                game.finishingPhase = FinishingPhase(game, winners)
                game.finishingPhase?.start()
            } else if (!game.plugin.config.getBoolean("finishing-phase.enabled") || type != FinishType.REGULAR){
                game.finishCommands()
                closeGame(game, winners)
            }
        }

        // Saved player info is restored before the teleport to the exit, and then the game's leave
        // commands run for that player.
        fun finishPlayerActions(player: Player, game: MiniGame) {
            InventoryUtils.restorePlayerInfo(player)
            AsyncTasks.teleportPlayerTask(player, game.exit)
            game.leaveCommands(player)
        }
        // Listeners and tasks are stopped first, then the delayed rewards are scheduled, and only
        // then are the player sets emptied.
        fun closeGame(game: MiniGame, winners: List<Player>?) {
            game.stopListenersAndTasks()
            // The union is copied now because the sets are cleared below, well before the delayed
            // task runs.
            val allPlayers = (game.playersPlaying + game.playersSpectating).toList()

            // The delay is in server ticks, so a prizesDelay of 40 means two seconds at 20 ticks
            // per second; final commands run for each listed player, then each winner gets prizes.
            Bukkit.getScheduler().runTaskLater(SurfEvents.instance, Runnable {
                allPlayers.forEach(game::runFinalCommands)

                winners?.forEach(game::givePrizes)
            }, game.prizesDelay.toLong())

            game.playersLoc.clear()
            game.playersPlaying.clear()
            game.playersSpectating.clear()

            // currentMinigame is cleared last, after all the player sets are empty.
            SurfEvents.instance.currentMinigame = null
        }
    }
}
