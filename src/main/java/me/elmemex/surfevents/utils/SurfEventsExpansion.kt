/*
 * Answers PlaceholderAPI requests by turning each parameter string into text from the running
 * minigame, the event schedule, the config files or the cached per-player win and play counts.
 * Day-event keys are resolved first, with or without a player. With no player, only game-wide keys
 * are answered. With a player, "wins" and "plays" keys are split on underscores, and the remaining
 * keys repeat the game-wide set plus membership checks. Keys that match nothing return the literal
 * "null", and game keys return defaults such as "0" when no minigame is running.
 */
package me.elmemex.surfevents.utils

import me.clip.placeholderapi.expansion.PlaceholderExpansion
import me.elmemex.surfevents.SurfEvents.Companion.instance
import me.elmemex.surfevents.enums.PaintballTeams
import me.elmemex.surfevents.games.PaintballMinigame

import org.bukkit.OfflinePlayer

class SurfEventsExpansion : PlaceholderExpansion() {
    /**
     * PlaceholderAPI uses this identifier as the prefix, so a parameter such as "players_playing"
     * is written as %surfevents_players_playing% in text.
     */
    override fun getIdentifier(): String = "surfevents"

    override fun getAuthor(): String = "Arden"

    override fun getVersion(): String = "1.0"

    /**
     * The parameter is matched in a fixed order: day-event prefixes first, then the player-less
     * table, then wins and plays prefixes, and finally the exact per-player keys.
     */
    override fun onRequest(offlinePlayer: OfflinePlayer?, params: String): String {
        // This branch comes before the null-player check, so day-event placeholders work in both
        // contexts.
        if (params.startsWith("day_event_")) {
            // "day_event_time_" must be tested before the shorter "day_event_" prefix it contains.
            // For example, "day_event_time_2" and "day_event_2" both look up index 2, but the
            // first returns the time and the second returns the name.
            if (params.startsWith("day_event_time_")) {
                // A suffix that is not an integer, such as "day_event_x", throws in toInt and
                // yields "Error". An index with no event yields "---".
                return try {
                    val index = params.removePrefix("day_event_time_").toInt()
                    // The pair's second element is the value formatted by getNextEventDisplay.
                    Functions.getDayEvent(instance.scheduledTasks, index)?.let {
                        Functions.getNextEventDisplay(it.second)
                    }?:"---"
                } catch (e: Exception) {
                    "Error"
                }
            } else {
                return try {
                    val index = params.removePrefix("day_event_").toInt()
                    Functions.getDayEvent(instance.scheduledTasks, index)?.let {
                        // The "random" event name is matched case-insensitively and shows the
                        // configured random-name with legacy colour codes translated. Any other
                        // name reads display-name from that event's own config file.
                        if (it.first.lowercase() == "random") FileUtils.translateColorsLegacy(instance.config.getString("random-name").toString())
                        else instance.configFiles[it.first]?.getString("display-name").toString()
                    }?:"---"
                } catch (e: Exception) {
                    "Error"
                }
            }
        }
        // Placeholders requested without a player context
        if (offlinePlayer == null) return when (params) {
            "current_game_info" -> instance.currentMinigame?.run {
                this.gameFile.getString("join-message").toString()
            }?:""
            "remaining_to_start" -> instance.currentMinigame?.run {
                // A negative remainder is clamped to "0". For example, with startingWith 10 and 7
                // playing, the result is "3"; with 12 playing, the raw value is -2 and the result
                // is "0".
                val remaining = startingWith-playersPlaying.size
                if (remaining>0) remaining.toString()
                else "0"
            }?: "0"
            "starting_amount" -> instance.currentMinigame?.run {
                this.startingWith.toString()
            }?:"0"
            "delay" -> instance.currentMinigame?.run {
                this.currentDelay.toString()
            }?:"0"
            "time" -> instance.currentMinigame?.run {
                if (this.time == null) "0"
                else this.time.toString()
            }?:"0"
            "minimum_players" -> instance.currentMinigame?.run {
                this.minPlayers.toString()
            }?:"0"
            "players_playing" -> instance.currentMinigame?.run {
                this.playersPlaying.size.toString()
            }?:"0"
            "total_players" -> instance.currentMinigame?.run {
                this.totalPlayers.toString()
            }?:"0"
            "current_game" -> instance.currentMinigame?.run {
                this.gameFile.getString("display-name").toString()
            }?:instance.config.getString("no-game-placeholder").toString()
            "starter" -> instance.currentMinigame?.run {
                this.starter.toString()
            }?:instance.config.getString("server-starter", "server").toString()
            "next_time" -> Functions.getNextEvent(instance.scheduledTasks)?.run {
                Functions.getNextEventDisplay(this.second)
            }?:"error"
            "next" -> Functions.getNextEvent(instance.scheduledTasks)?.run {
                if (this.first.lowercase() == "random") FileUtils.translateColorsLegacy(instance.config.getString("random-name").toString())
                else instance.configFiles[this.first]?.run {
                    getString("display-name", "event").toString()
                }
            }?:"error"
            "red_score" -> instance.currentMinigame?.run {
                // Team scores exist only for PaintballMinigame. Any other minigame type reports
                // "0".
                if(this is PaintballMinigame) {
                    this.teams[PaintballTeams.RED_TEAM]?.score.toString()
                } else {
                    "0"
                }
            }?:"0"
            "blue_score" -> instance.currentMinigame?.run {
                if(this is PaintballMinigame) {
                    this.teams[PaintballTeams.BLUE_TEAM]?.score.toString()
                } else {
                    "0"
                }
            }?:"0"
            else -> "null"
        }
        // The key is split on "_". "wins" gives one segment and returns the total.
        // "wins_game_<name>" and "wins_type_<type>" give three segments. A name containing an
        // underscore produces more segments and falls to "null". Counts are looked up by the
        // player's UUID string, and a player missing from the cache gets "0".
        return if (params.startsWith("wins")) {
            val subParams = params.split("_")
            when (subParams.size) {
                1 -> DataUtils.winsCache[offlinePlayer.uniqueId.toString()]?.run {
                    this.wins.toString()
                }?:"0"
                3 -> when (subParams[1]) {
                    "game" -> {
                        val gameName = subParams[2]
                        DataUtils.winsCache[offlinePlayer.uniqueId.toString()]?.run {
                            this.gameWins?.get(gameName).toString()
                        }?:"0"
                    }
                    "type" -> {
                        val gameType = subParams[2]
                        DataUtils.winsCache[offlinePlayer.uniqueId.toString()]?.run {
                            this.typeWins?.get(gameType).toString()
                        }?:"0"
                    }
                    else -> "null"
                }
                else -> "null"
            }
        } else if (params.startsWith("plays")) {
            val subParams = params.split("_")
            when (subParams.size) {
                1 -> DataUtils.winsCache[offlinePlayer.uniqueId.toString()]?.run {
                    this.totalPlays?.toString()
                }?:"0"
                3 -> when (subParams[1]) {
                    "game" -> {
                        val gameName = subParams[2]
                        DataUtils.winsCache[offlinePlayer.uniqueId.toString()]?.run {
                            this.gamePlays?.get(gameName).toString()
                        }?:"0"
                    }
                    "type" -> {
                        val gameType = subParams[2]
                        DataUtils.winsCache[offlinePlayer.uniqueId.toString()]?.run {
                            this.typePlays?.get(gameType).toString()
                        }?:"0"
                    }
                    else -> "null"
                }
                else -> "null"
            }
        } else when (params) {
            "is_in_game" -> instance.currentMinigame?.run {
                // Membership is tested with the online Player object taken from the OfflinePlayer.
                // A player counts as in the game if they are either playing or spectating.
                if (this.playersPlaying.contains(offlinePlayer.player) || this.playersSpectating.contains(offlinePlayer.player)) "true"
                else "false"
            }?:"false"
            "is_playing" -> instance.currentMinigame?.run {
                // Unlike is_in_game, spectators are not counted here.
                if (this.playersPlaying.contains(offlinePlayer.player)) "true"
                else "false"
            }?:"false"
            "current_game_info" -> instance.currentMinigame?.run {
                this.gameFile.getString("join-message").toString()
            }?:""
            "remaining_to_start" -> instance.currentMinigame?.run {
                val remaining = startingWith-playersPlaying.size
                if (remaining>0) remaining.toString()
                else "0"
            }?: "0"
            "starting_amount" -> instance.currentMinigame?.run {
                this.startingWith.toString()
            }?:"0"
            "delay" -> instance.currentMinigame?.run {
                this.currentDelay.toString()
            }?:"0"
            "time" -> instance.currentMinigame?.run {
                if (this.time == null) "0"
                else this.time.toString()
            }?:"0"
            "minimum_players" -> instance.currentMinigame?.run {
                this.minPlayers.toString()
            }?:"0"
            "players_playing" -> instance.currentMinigame?.run {
                this.playersPlaying.size.toString()
            }?:"0"
            "total_players" -> instance.currentMinigame?.run {
                this.totalPlayers.toString()
            }?:"0"
            "current_game" -> instance.currentMinigame?.run {
                this.gameFile.getString("display-name").toString()
            }?:instance.config.getString("no-game-placeholder").toString()
            "next_time" -> Functions.getNextEvent(instance.scheduledTasks)?.run {
                // "return" inside run leaves onRequest directly, so the "error" fallback never
                // applies to these branches. A random entry still has its own time.
                return Functions.getNextEventDisplay(this.second)
            }?:"error"
            "next" -> Functions.getNextEvent(instance.scheduledTasks)?.run {
                // A non-random name resolves display-name from the event's config file, defaulting
                // to "event".
                if (this.first.lowercase() == "random") {
                    return FileUtils.translateColorsLegacy(instance.config.getString("random-name").toString())
                } else {
                    instance.configFiles[this.first]?.run {
                        getString("display-name", "event").toString()
                    }
                }
            }?:"error"
            "starter", "red_score", "blue_score" -> onRequest(null, params)
            else -> "null"
        }
    }
}
