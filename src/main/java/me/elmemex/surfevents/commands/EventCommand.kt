/*
 * Handles the /event command and its tab completion in one singleton that serves as both the
 * Bukkit executor and the completer. onCommand first branches on whether plugin.currentMinigame is
 * set. With a game present, a bare /event is a join attempt, and cancel, kick, leave, forcestart
 * and forcejoin act on that game. With no game, start, reload, create, list, schedule, next, edit,
 * stats and menu manage game files, the scheduler, editors and cached win counts. Replies are
 * mostly config strings looked up by key, plus some fixed MiniMessage texts, and the edit branch
 * hands off to startEditing, which registers a ConfigEditor per player.
 */
package me.elmemex.surfevents.commands

import java.io.File
import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.SurfEvents.Companion.instance
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.tasks.AsyncTasks
import me.elmemex.surfevents.tasks.ScheduleTasks.scheduleSystem
import me.elmemex.surfevents.tasks.ScheduleTasks.scheduleSystemGet
import me.elmemex.surfevents.tasks.ScheduleTasks.scheduleSystemTaskCancel
import me.elmemex.surfevents.utils.DataUtils.winsCache
import me.elmemex.surfevents.utils.EditingSessionManager.isInSession
import me.elmemex.surfevents.utils.FileUtils.translateColorsLegacy
import me.elmemex.surfevents.utils.Functions.getNextEvent
import me.elmemex.surfevents.utils.Functions.getNextEventDisplay
import me.elmemex.surfevents.utils.Functions.isAdmin
import me.elmemex.surfevents.utils.Functions.startGame
import me.elmemex.surfevents.utils.PlaceholderUtils.replacePlaceholders
import me.elmemex.surfevents.visual.ConfigEditor
import me.elmemex.surfevents.visual.VisualUtils.sendComponent
import me.elmemex.surfevents.visual.VisualUtils.sendComponentToSender
import me.elmemex.surfevents.visual.VisualUtils.sendMinimessage
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player

/**
 * Being a Kotlin object, its fields are set up once, the first time the object is used, and the
 * same instance serves every command call.
 */
object EventCommand : CommandExecutor, TabCompleter {

    /**
     * Captured once at object initialisation; some branches below read instance directly instead
     * of this field.
     */
    private val plugin = instance

    /**
     * Every return path yields true, so Bukkit never falls back to printing a usage string from
     * plugin.yml; wrong input is answered only by the messages sent inside each branch.
     */
    override fun onCommand(sender: CommandSender, cmd: Command, label: String, args: Array<String>?): Boolean {
        // Read once per call, so every branch below works on this same game object even if the
        // plugin's field changes during the call.
        val currentGame = plugin.currentMinigame
        if (currentGame != null) {
            // A bare /event while a game exists means the sender wants to join. Only players are
            // handled here; any other sender gets no reply.
            if (args!!.isEmpty()) {
                if (sender is Player) {
                    if (sender.hasPermission("surfevents.play")) {
                        // Join checks run in a fixed order: permission, then empty inventory, then
                        // canPlayerJoin, then capacity. The first failing check decides the single
                        // message the player sees.
                        if (currentGame.isInventoryEmpty(sender)) {
                            if (currentGame.canPlayerJoin(sender)) {
                                // A null maxPlayers means no cap. With a cap of 10, a player joins
                                // while playersPlaying holds 9 and is refused once it holds 10,
                                // since the test is strictly less-than.
                                if (currentGame.maxPlayers != null) {
                                    currentGame.maxPlayers?.let { maxPlayer ->
                                        if (currentGame.playersPlaying.size < maxPlayer) {
                                            currentGame.playerJoinGame(sender)
                                        } else {
                                            sendComponent(plugin.config.getString("event-full-message").toString(), sender)
                                        }
                                    }
                                } else {
                                    currentGame.playerJoinGame(sender)
                                }
                            } else {
                                // When canPlayerJoin refuses, a reason is picked. Being already in
                                // the game wins over everything else. Otherwise the player is told
                                // the game started only when it is not in warmup. If the player is
                                // not in the game and warmup is still on, no message is sent.
                                if (currentGame.isPlayerIngame(sender)) {
                                    sendComponent(plugin.config.getString("already-ingame-message").toString(), sender)
                                } else if (!currentGame.isGameOnWarmup()) {
                                    sendComponent(plugin.config.getString("already-started-message").toString(), sender)
                                }
                            }
                        } else {
                            sendComponent(plugin.config.getString("inventory-message").toString(), sender)
                        }
                    } else {
                        sendComponentToSender(plugin.config.getString("no-permission-message-join").toString(), sender)
                    }
                }
            } else {
                // Each matched subcommand ends with return true. An unmatched word falls through
                // the empty else to the invalid-argument reply after the when, so words such as
                // start or reload are rejected while a game exists.
                when (args[0]) {
                    "cancel" -> {
                        // Ops pass without the isAdmin check; everyone else is checked through
                        // isAdmin on the sender as a Player.
                        if (sender.isOp || isAdmin(sender as Player)) {
                            // A game that is already finishing is refused here, so finishGame is
                            // not started a second time from this command.
                            if (currentGame.gameStatus == GameStatus.FINISHING) {
                                sendMinimessage("<red>This game is already finishing", sender)
                            } else {
                                // RUNNING maps to CANCELRUNNING; WARMUP, STARTING and any other
                                // status that is not FINISHING map to CANCELWARMUP.
                                val type =
                                    if (currentGame.gameStatus == GameStatus.RUNNING) FinishType.CANCELRUNNING else FinishType.CANCELWARMUP
                                currentGame.finishGame(type)
                            }
                        } else {
                            sendComponent(plugin.config.getString("no-permission-message").toString(), sender as Player)
                        }
                        return true
                    }

                    "kick" -> {
                        // Only players and op senders go further; a non-op, non-player sender gets
                        // no reply at all. isAdmin is still required afterwards.
                        if (sender is Player || sender.isOp) {
                            if (isAdmin(sender)) {
                                if (args.size > 1) {
                                    val playerName = args[1]
                                    // Bukkit.getPlayer gives null when no online player matches
                                    // the name, which leads to the "not online or is invalid"
                                    // reply.
                                    val kickedPlayer = Bukkit.getPlayer(playerName)
                                    if (kickedPlayer != null) {
                                        // Kicking applies both to active players and to
                                        // spectators; anyone in neither collection is reported as
                                        // not in the event.
                                        if (currentGame.playersPlaying.contains(kickedPlayer) || currentGame.playersSpectating.contains(
                                                kickedPlayer
                                            )
                                        ) {
                                            // One elimination type per game status: RUNNING uses
                                            // COMMANDINGAME, WARMUP and STARTING both use
                                            // COMMANDWARMUP, and FINISHING uses FINISHING. The
                                            // same mapping is used by leave below.
                                            when (currentGame.gameStatus) {
                                                GameStatus.RUNNING -> currentGame.eliminatePlayer(
                                                    kickedPlayer,
                                                    EliminationType.COMMANDINGAME
                                                )

                                                GameStatus.WARMUP -> currentGame.eliminatePlayer(
                                                    kickedPlayer,
                                                    EliminationType.COMMANDWARMUP
                                                )

                                                GameStatus.STARTING -> currentGame.eliminatePlayer(
                                                    kickedPlayer,
                                                    EliminationType.COMMANDWARMUP
                                                )

                                                GameStatus.FINISHING -> currentGame.eliminatePlayer(
                                                    kickedPlayer,
                                                    EliminationType.FINISHING
                                                )
                                            }
                                        } else {
                                            sendMinimessage("<red>Player is not in this event", sender)
                                        }
                                    } else {
                                        sendMinimessage("<red> $playerName is not online or is invalid.", sender)
                                    }
                                } else {
                                    sendMinimessage("<red>Wrong command usage, try /event forcejoin <player-name>", sender)
                                }
                            } else {
                                sendComponent(plugin.config.getString("no-permission-message").toString(), sender)
                            }
                        }
                        return true
                    }

                    "leave" -> {
                        // Only players can leave. canPlayerLeave decides eligibility, and the
                        // elimination type follows the game status.
                        if (sender is Player) {
                            if (currentGame.canPlayerLeave(sender)) {
                                // WARMUP and STARTING count as pre-game. FINISHING has its own
                                // type, and any other status, such as RUNNING, is treated as an
                                // in-game leave.
                                if (currentGame.gameStatus == GameStatus.WARMUP || currentGame.gameStatus == GameStatus.STARTING) {
                                    currentGame.eliminatePlayer(sender, EliminationType.COMMANDWARMUP)
                                } else {
                                    if (currentGame.gameStatus == GameStatus.FINISHING) {
                                        currentGame.eliminatePlayer(sender, EliminationType.FINISHING)
                                    } else {
                                        currentGame.eliminatePlayer(sender, EliminationType.COMMANDINGAME)
                                    }
                                }
                            } else {
                                // Sent when canPlayerLeave refuses, for example to a player who
                                // never joined.
                                sendComponent(plugin.config.getString("not-ingame-message").toString(), sender)
                            }
                        }
                        return true
                    }

                    "forcestart" -> {
                        // Only a game in WARMUP is pushed through checkToStartGame. STARTING,
                        // RUNNING and FINISHING all receive the plain "already running" text
                        // through sendMessage rather than a config message.
                        if (sender.isOp || isAdmin(sender as Player)) {
                            if (currentGame.gameStatus == GameStatus.WARMUP) {
                                currentGame.checkToStartGame()
                            } else {
                                sender.sendMessage("This game is already running.")
                            }
                        } else {
                            sendComponent(plugin.config.getString("no-permission-message").toString(), sender as Player)
                        }
                        return true
                    }

                    "forcejoin" -> {
                        // Same sender gate as kick: players or ops, then isAdmin. A second
                        // argument is required. It is either the literal -all or one player name.
                        if (sender is Player || sender.isOp) {
                            if (isAdmin(sender)) {
                                if (args.size > 1) {
                                    if (args[1] == "-all") {
                                        // Every online player is run through the same chain as a
                                        // self-join, with one extra bypass check first. Each
                                        // player who is skipped produces a separate line to the
                                        // sender, so the reply length grows with the number of
                                        // online players.
                                        for (p in Bukkit.getOnlinePlayers()) {
                                            // The bypass permission exempts a player only from
                                            // -all; the single-name path below does not check it.
                                            if (!p.hasPermission("surfevents.bypass.forcejoin")) {
                                                if (p.hasPermission("surfevents.play")) {
                                                    if (currentGame.isInventoryEmpty(p)) {
                                                        if (currentGame.canPlayerJoin(p)) {
                                                            if (currentGame.maxPlayers != null) {
                                                                // The playing count is read again for each player in
                                                                // the loop, so joins made earlier in the same loop
                                                                // count against the cap as far as they enlarge
                                                                // playersPlaying. With a cap of 2 and four eligible
                                                                // players, the later ones get the "already full"
                                                                // reply.
                                                                currentGame.maxPlayers?.let { maxPlayer ->
                                                                    if (currentGame.playersPlaying.size < maxPlayer) {
                                                                        currentGame.playerJoinGame(p)
                                                                    } else {
                                                                        sendMinimessage("<red>The event is already full.", sender)
                                                                    }
                                                                }
                                                            } else {
                                                                currentGame.playerJoinGame(p)
                                                            }
                                                        } else {
                                                            // Players already in the event and a game past
                                                            // warmup are both reported. A player refused for any
                                                            // other reason while warmup is on is skipped
                                                            // silently.
                                                            if (currentGame.isPlayerIngame(p)) {
                                                                sendMinimessage("<red>This player is already on the event", sender)
                                                            } else if (!currentGame.isGameOnWarmup()) {
                                                                sendMinimessage("<red>This game has already started", sender)
                                                            }
                                                        }
                                                    } else {
                                                        sendMinimessage("<red>This player's inventory is not empty", sender)
                                                    }
                                                } else {
                                                    sendMinimessage("<red>This player has no permission to join <surfevents.play>", sender)
                                                }
                                            } else {
                                                sendMinimessage("<red>Player ${p.name} has permission to bypass this command and wasn't teleported", sender)
                                            }
                                        }
                                    } else {
                                        // The single-player path repeats the join checks for one
                                        // named player and reports an unknown or offline name
                                        // instead of looping.
                                        val playerName = args[1]
                                        val joinPlayer = Bukkit.getPlayer(playerName)
                                        if (joinPlayer != null) {
                                            if (joinPlayer.hasPermission("surfevents.play")) {
                                                if (currentGame.isInventoryEmpty(joinPlayer)) {
                                                    if (currentGame.canPlayerJoin(joinPlayer)) {
                                                        if (currentGame.maxPlayers != null) {
                                                            currentGame.maxPlayers?.let { maxPlayer ->
                                                                if (currentGame.playersPlaying.size < maxPlayer) {
                                                                    currentGame.playerJoinGame(joinPlayer)
                                                                } else {
                                                                    sendMinimessage("<red>The event is already full.", sender)
                                                                }
                                                            }
                                                        } else {
                                                            currentGame.playerJoinGame(joinPlayer)
                                                        }
                                                    } else {
                                                        if (currentGame.isPlayerIngame(joinPlayer)) {
                                                            sendMinimessage("<red>This player is already on the event", sender)
                                                        } else if (!currentGame.isGameOnWarmup()) {
                                                            sendMinimessage("<red>This game has already started", sender)
                                                        }
                                                    }
                                                } else {
                                                    sendMinimessage("<red>This player's inventory is not empty", sender)
                                                }
                                            } else {
                                                sendMinimessage("<red>This player has no permission to join <surfevents.play>", sender)
                                            }
                                        } else {
                                            sendMinimessage("<red> $playerName is not online or is invalid.", sender)
                                        }
                                    }
                                } else {
                                    sendMinimessage("<red>Wrong command usage, try /event forcejoin <player-name>", sender)
                                }
                            } else {
                                sendComponent(plugin.config.getString("no-permission-message").toString(), sender)
                            }
                        }
                        return true
                    }

                    else -> {}
                }
                // Reached only when args[0] matched none of the in-game subcommands. Players get
                // the invalid-argument config text and other senders get nothing.
                if (sender is Player) {
                    sendComponent(plugin.config.getString("invalid-argument").toString(), sender)
                }
            }
        } else {
            // No game is running from here on. A bare /event only tells players that no event is
            // running.
            if (args!!.isEmpty()) {
                if (sender is Player) {
                    sendComponent(plugin.config.getString("no-event-running-message").toString(), sender)
                }
            } else {
                // A first argument that is present but empty gets a short usage line, and only for
                // players.
                if (args[0].isEmpty()) {
                    if (sender is Player) {
                        sendComponent("Wrong command usage", sender)
                    }
                } else {
                    // Players pass the full argument array to startGame, which handles the rest.
                    // Other senders must be op and give exactly two words, start and the event
                    // name; any other count gets the usage text.
                    if (args[0] == "start") {
                        if (sender is Player) {
                            startGame(sender, args)
                        } else {
                            if (sender.isOp) {
                                if (args.size == 2) {
                                    startGame(args[1])
                                } else {
                                    sender.sendMessage("Wrong command usage, try /event create <eventType> <eventName>")
                                }
                            } else {
                                sendComponentToSender(plugin.config.getString("no-permission-message").toString(), sender)
                            }
                        }
                    } else {
                        // Ops pass directly; others need isAdmin. plugin.reloadConfig re-reads
                        // config.yml, so the message keys used throughout this command take new
                        // values immediately. Game files are handed to AsyncTasks.
                        if (args[0] == "reload") {
                            if (sender.isOp || isAdmin(sender as Player)) {
                                plugin.reloadConfig()
                                AsyncTasks.reloadGameFilesAsync()
                                sender.sendMessage("[SurfEvents] Configs Reloaded")
                            } else {
                                sendComponent(plugin.config.getString("no-permission-message").toString(), sender as Player)
                            }
                        } else {
                            // Usage is create, type, name. The type is uppercased before it is
                            // compared, so "/event create parkour myrace" looks for MinigameType
                            // PARKOUR and writes the game as myrace.
                            if (args[0] == "create") {
                                if (sender.isOp || isAdmin(sender as Player)) {
                                    val eventType: String
                                    val eventName: String?
                                    if (args.size > 1) {
                                        eventType = args[1].uppercase()
                                        // Enum names are checked with any before valueOf is called
                                        // at creation, because valueOf throws
                                        // IllegalArgumentException for a name that is not in the
                                        // enum.
                                        if (MinigameType.values().any { it.name == eventType }) {
                                            // Check if there is a game file with the given name
                                            if (args.size > 2) {
                                                eventName = args[2]
                                                // The event name becomes the file name under games/
                                                // in the plugin's data folder, with .yml appended,
                                                // so "myrace" maps to games/myrace.yml.
                                                val gameFile = File(plugin.dataFolder, "games/$eventName.yml")
                                                // The duplicate test looks at the file on disk
                                                // rather than at the loaded configFiles map, so a
                                                // file that exists but has not been reloaded still
                                                // blocks the name.
                                                if (gameFile.exists()) {
                                                    sendComponentToSender("Another event has this name, use another one.", sender)
                                                    return true
                                                }
                                                // The confirmation is sent right after the call. The
                                                // inner replacement fills %event_name% and the outer
                                                // one fills %event_type% with the uppercased type,
                                                // for example PARKOUR.
                                                AsyncTasks.createConfigAsync(MinigameType.valueOf(eventType), eventName)
                                                sendComponentToSender(
                                                    replacePlaceholders(
                                                        replacePlaceholders(
                                                            plugin.config.getString("new-event-created").toString(),
                                                            "%event_name%",
                                                            eventName
                                                        ),
                                                        "%event_type%",
                                                        eventType
                                                    ),
                                                    sender
                                                )
                                            } else {
                                                sendComponentToSender("You need to input a name for the event", sender)
                                            }
                                        } else {
                                            sendComponentToSender("Invalid event type", sender)
                                        }
                                    } else {
                                        sendComponentToSender("Wrong command usage. Try /event create <eventType> <eventName>.", sender)
                                    }
                                } else {
                                    sendComponentToSender(
                                        plugin.config.getString("no-permission-message").toString(),
                                        sender
                                    )
                                }
                            } else {
                                // Ops skip isAdmin, but only a Player sender gets the GUI. An op
                                // console receives no reply, and nothing opens while
                                // plugin.eventList is null.
                                if (args[0] == "list") {
                                    if (sender.isOp || isAdmin(sender as Player)) {
                                        if (sender is Player) {
                                            // Open the event list GUI for the player
                                            plugin.eventList?.openConfigInventory(sender)
                                        }
                                    } else {
                                        sendComponent(plugin.config.getString("no-permission-message").toString(), sender as Player)
                                    }
                                } else {
                                    // Toggles the scheduler: when scheduleSystemGet reports true
                                    // the task is cancelled, otherwise scheduleSystem starts it.
                                    // Players need isAdmin; non-player senders toggle it without
                                    // further checks.
                                    if (args[0] == "schedule") {
                                        if (sender is Player) {
                                            if (isAdmin(sender)) {
                                                if (scheduleSystemGet()) {
                                                    scheduleSystemTaskCancel()
                                                    sendComponentToSender("The event scheduler is now DISABLED", sender)
                                                } else {
                                                    scheduleSystem()
                                                    sendComponentToSender("The event scheduler is now ENABLED.", sender)
                                                }
                                            } else {
                                                sendComponentToSender(
                                                    plugin.config.getString("no-permission-message").toString(),
                                                    sender
                                                )
                                            }
                                        } else {
                                            if (scheduleSystemGet()) {
                                                scheduleSystemTaskCancel()
                                                sendComponentToSender("The event scheduler is now DISABLED", sender)
                                            } else {
                                                scheduleSystem()
                                                sendComponentToSender("The event scheduler is now ENABLED", sender)
                                            }
                                        }
                                    } else {
                                        // Only players get an answer. The next event's name and
                                        // start time are filled into the next-event-message
                                        // template.
                                        if (args[0] == "next") {
                                            if (sender is Player) {
                                                // The result's first element holds the event key and
                                                // its second element holds the time passed to
                                                // getNextEventDisplay.
                                                val nextEvent = getNextEvent(instance.scheduledTasks)

                                                // getting the event name
                                                val eventName: String =
                                                    if (nextEvent?.first?.lowercase() == "random") {
                                                        instance.config.getString("random-name").toString()
                                                    } else {
                                                        val conf =
                                                            instance.configFiles[nextEvent?.first]
                                                        conf?.getString("display-name").toString()
                                                    }

                                                // Two replacement passes. The name goes into
                                                // %event_name% first, then the time goes into %time%
                                                // on the resulting string.
                                                val eventPlace = "%event_name%"

                                                val nextEventName = replacePlaceholders(
                                                    plugin.config.getString("next-event-message").toString(),
                                                    eventPlace,
                                                    eventName
                                                )

                                                // getting the start time of the next event
                                                val timePlace = "%time%"
                                                var nextEventTime = nextEvent?.second?.let { getNextEventDisplay(it) }

                                                // When there is no next event, or it has no time
                                                // part, the time shown falls back to 00:00.
                                                if (nextEventTime == null) {
                                                    nextEventTime = "00:00"
                                                }

                                                sendComponent(
                                                    replacePlaceholders(
                                                        nextEventName,
                                                        timePlace,
                                                        nextEventTime
                                                    ), sender
                                                )
                                            }
                                        } else {
                                            // Needs a Player and at least the event name. With
                                            // fewer arguments nothing is sent, and the admin check
                                            // only happens once the name is present.
                                            if (args[0] == "edit") {
                                                if (sender is Player) {
                                                    if (args.size >= 2) {
                                                        if (isAdmin(sender)) {
                                                            startEditing(sender, args[1])
                                                        } else {
                                                            sendComponent(
                                                                plugin.config.getString("no-permission-message")
                                                                    .toString(), sender
                                                            )
                                                        }
                                                    }
                                                }
                                            } else {
                                                // forcejoin only works while a game exists, so here
                                                // it just tells players that no event is running.
                                                if (args[0] == "forcejoin") {
                                                    if (sender is Player) {
                                                        sendComponent(
                                                            plugin.config.getString("no-event-running-message")
                                                                .toString(), sender
                                                        )
                                                    }
                                                } else {
                                                    // Two shapes are accepted: five words for add or
                                                    // remove of wins, and three words for check. Any
                                                    // other word count after an isAdmin pass gets no
                                                    // reply.
                                                    if (args[0] == "stats") {
                                                        if (isAdmin(sender)) {
                                                            if (args.size == 5) {
                                                                if (args[1] == "add") {
                                                                    when (args[2]) {

                                                                        "wins" -> {
                                                                            val player: Player? =
                                                                                Bukkit.getPlayer(args[3])
                                                                            // A non-numeric amount sends the usage text and
                                                                            // leaves through return true, with also running the
                                                                            // message first. add applies the parsed number as
                                                                            // given, so wins 7 with amount 3 becomes 10.
                                                                            val value = args[4].toIntOrNull() ?: return true.also {
                                                                                sendMinimessage("<red>Wrong command usage, try <white>/event stats check playername <red> or" +
                                                                                        "<white>/event stats add/remove wins playername amount.", sender)
                                                                            }
                                                                            // Nothing is updated or reported unless winsCache
                                                                            // holds an entry under the player's UUID string. The
                                                                            // cache entry is changed in place before being
                                                                            // handed to the stats manager.
                                                                            winsCache[player?.uniqueId.toString()]?.let {
                                                                                it.wins = it.wins + value
                                                                                // When statsManager is null, only the cached entry
                                                                                // changes, and the confirmation below is still sent.
                                                                                instance.statsManager?.updateStats(
                                                                                    player?.uniqueId.toString(),
                                                                                    it
                                                                                )
                                                                                sendMinimessage(
                                                                                    "<green> Data updated for player " + player?.name,
                                                                                    sender
                                                                                )
                                                                            }
                                                                        }

                                                                        else -> {
                                                                            sendMinimessage(
                                                                                "<red>Wrong command usage, try <white>" +
                                                                                        "/event stats check playername <red> or" +
                                                                                        "<white>/event stats add/remove wins playername amount.",
                                                                                sender
                                                                            )
                                                                        }

                                                                    }
                                                                } else if (args[1] == "remove") {
                                                                    when (args[2]) {

                                                                        "wins" -> {
                                                                            val player: Player? =
                                                                                Bukkit.getPlayer(args[3])
                                                                            // The same amount parsing as add. A failed parse
                                                                            // ends the command after the usage reply.
                                                                            val value = args[4].toIntOrNull() ?: return true.also {
                                                                                sendMinimessage("<red>Wrong command usage, try <white>/event stats check playername <red> or" +
                                                                                        "<white>/event stats add/remove wins playername amount.", sender)
                                                                            }
                                                                            winsCache[player?.uniqueId.toString()]?.let {
                                                                                // Removal is clamped at zero. Wins 5 minus 2 gives
                                                                                // 3, while wins 5 minus 8 would be -3 and becomes 0.
                                                                                it.wins =
                                                                                    if (it.wins - value >= 0) {
                                                                                        it.wins - value
                                                                                    } else {
                                                                                        0
                                                                                    }
                                                                                // As with add, the cache entry is changed in place
                                                                                // before it is passed on, so the cache is updated
                                                                                // even when no stats manager is present.
                                                                                instance.statsManager?.updateStats(
                                                                                    player?.uniqueId.toString(),
                                                                                    it
                                                                                )
                                                                                sendMinimessage(
                                                                                    "<green> Data updated for player " + player?.name,
                                                                                    sender
                                                                                )
                                                                            }
                                                                        }

                                                                        else -> {
                                                                            sendMinimessage("<red>Wrong command usage, try <white>/event stats check playername <red> or" +
                                                                                        "<white>/event stats add/remove wins playername amount.",sender)
                                                                        }
                                                                    }
                                                                } else sendMinimessage("<red>Wrong command usage, try <white>" +
                                                                        "/event stats check playername <red> or" +
                                                                        "<white>/event stats add/remove wins playername amount.",sender)
                                                            } else if (args.size == 3) {
                                                                // Reads only the cached entry for an online player's
                                                                // UUID. A name that resolves to no entry gets the
                                                                // "invalid or offline" reply.
                                                                if (args[1] == "check") {
                                                                    val player: Player? =
                                                                        Bukkit.getPlayer(args[2])
                                                                    val data =
                                                                        winsCache[player?.uniqueId.toString()]
                                                                    if (data != null) {
                                                                        val total = data.totalPlays
                                                                        // Win ratio is wins divided by totalPlays as a
                                                                        // double, and it is 0.0 when totalPlays is null. For
                                                                        // example, 3 wins over 12 plays gives 0.25, shown as
                                                                        // "0.25".
                                                                        val ratio = total?.let { it ->
                                                                            data.wins.toDouble().div(
                                                                                it
                                                                            )
                                                                        } ?: 0.0
                                                                        // "%.2f".format uses the JVM default locale, so the
                                                                        // decimal separator in the ratio follows that
                                                                        // locale.
                                                                        sendMinimessage(
                                                                            (
                                                                                    "<aqua>Showing <gold><bold>" +
                                                                                            "${player?.name}</bold>" +
                                                                                            " <aqua>data:\n" +
                                                                                            "<green><bold>Total Wins" +
                                                                                            ":</bold> <white>${data.wins}" +
                                                                                            "\n<green><bold>Total Plays:</bold> " +
                                                                                            "<white>${total ?: 0}\n<green><bold>Win Ratio:</bold> <white>" +
                                                                                            "%.2f".format(ratio) +
                                                                                            "\n<green><bold>Most Played Game:</bold> <white>${data.gamePlays?.entries?.maxByOrNull { it.value }?.key ?: "None"}\n<green><bold>" +
                                                                                            "Most Played Type:</bold> <white>${data.typePlays?.entries?.maxByOrNull { it.value }?.key ?: "None"}\n<green><bold>" +
                                                                                            "Game with most wins:</bold> <white>${data.gameWins?.entries?.maxByOrNull { it.value }?.key ?: "None"}\n<green><bold>" +
                                                                                            "Type with most wins:</bold> <white>${data.typeWins?.entries?.maxByOrNull { it.value }?.key ?: "None"}"),sender
                                                                        )
                                                                    } else {
                                                                        sendMinimessage(
                                                                            "<red>The player name is invalid or he is offline.",
                                                                            sender
                                                                        )
                                                                    }
                                                                } else {
                                                                    sendMinimessage(
                                                                        "<red>Wrong command usage, try " +
                                                                                "<white>/event stats check playername <red> or" +
                                                                                "<white>/event stats add/remove wins playername amount.",
                                                                        sender
                                                                    )
                                                                }
                                                            }
                                                        }
                                                    } else if (args[0] == "menu") {
                                                        // The general menu is built fresh on each call and
                                                        // opened only for admin players; everyone else gets
                                                        // no reply.
                                                        if (sender is Player && isAdmin(sender)) {
                                                            val inv = SurfEvents.generalMenu.build()
                                                            sender.openInventory(inv)

                                                        }
                                                    } else {
                                                        // Any other first word, while no game is running,
                                                        // gets a plain usage line.
                                                        sender.sendMessage("Wrong command usage")
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Opens a ConfigEditor on an already loaded game config for the player and records it in
     * instance.currentEditors, so one player can have only one active editing session at a time.
     */
    fun startEditing(sender: Player, eventName: String) {
        // Check if the player didn't already start editing
        if (!isInSession(sender)) {
            // If the event config is loaded, open an editor for it.
            if (instance.configFiles.containsKey(eventName)) {
                // The containsKey check picks the error branch for unknown names, while the let
                // still skips a key that maps to null, in which case nothing happens and no
                // message is sent.
                val configuration =
                    instance.configFiles[eventName]
                configuration?.let { config ->
                    val editor =
                        ConfigEditor(
                            config, sender, config.getString("event-type").toString(), eventName
                        )
                    // Keyed by player, so the new editor replaces any earlier entry stored for the
                    // same player.
                    instance.currentEditors[sender] = editor
                }
            } else {
                sender.sendMessage(
                    translateColorsLegacy(
                        "&b[SurfEvents] &cGameFile not found. If this is a new GameFile " +
                                "created, use &f/event reload&c."
                    )
                )
            }
        } else {
            // Sent when isInSession reports an active session, so a second editor is not opened on
            // top of the first.
            sender.sendMessage(translateColorsLegacy("&b[SurfEvents] &cYou do that while editing another value/configuration."))
        }
    }

    /**
     * Suggestions depend only on how many words are typed and on earlier words, never on whether a
     * game is running. Each list is returned whole, without being matched against the partial word
     * being typed.
     */
    override fun onTabComplete(sender: CommandSender, cmd: Command, label: String, args: Array<String>?): List<String> {
        // A null argument array yields an empty list.
        return args?.let {
            when (args.size) {
                // One word typed: offer every subcommand name.
                1 -> listOf(
                    "cancel",
                    "start",
                    "forcestart",
                    "leave",
                    "reload",
                    "edit",
                    "list",
                    "create",
                    "schedule",
                    "next",
                    "restoreinventory",
                    "forcejoin",
                    "stats",
                    "menu"
                )

                // The second word depends on the first. The create types are lowercase because the
                // create branch uppercases them before matching MinigameType. Entries in angle
                // brackets are literal hints rather than real values.
                2 -> when (args[0]) {
                    "create" -> listOf(
                        "blockparty",
                        "boatrace",
                        "paintball",
                        "parkour",
                        "spleef",
                        "sumo",
                        "topkiller"
                    )

                    "restoreinventory" -> listOf("<player-name>")
                    "kick" -> listOf("<player-name>")
                    "stats" -> listOf("check", "add", "remove")
                    "forcejoin" -> listOf("<player-name>", "-all")
                    else -> emptyList()
                }

                // The third word is keyed only on the second word, so remove and add suggest wins
                // and check suggests a player name, whatever the first word was.
                3 -> when (args[1]) {
                    "remove" -> listOf("wins")
                    "add" -> listOf("wins")
                    "check" -> listOf("<player-name>")
                    else -> emptyList()
                }

                // The fourth and fifth words are offered only under stats, as the player name and
                // the amount for add and remove.
                4 -> if (args[0] == "stats") {
                    when (args[1]) {
                        "add" -> listOf("<player-name>")
                        "remove" -> listOf("<player-name>")
                        else -> emptyList()
                    }
                } else emptyList()

                // The amount slot is the last one suggested; any longer input gets an empty list.
                5 -> if (args[0] == "stats") {
                    when (args[1]) {
                        "add" -> listOf("<amount>")
                        "remove" -> listOf("<amount>")
                        else -> emptyList()
                    }
                } else emptyList()

                else -> emptyList()
            }
        } ?: emptyList()
    }
}
