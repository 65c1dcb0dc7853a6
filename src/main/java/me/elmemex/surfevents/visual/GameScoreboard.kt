/*
 * Builds and refreshes one private Bukkit scoreboard for each MiniGame: a sidebar objective whose
 * lines come from the game's state and config, plus red and blue teams used to colour names. The
 * constructor registers the objective and the teams, setupScoreboard fills the sidebar, and
 * updateScores clears every entry before calling setupScoreboard again. The team methods use
 * either TAB nametag prefixes or the local teams, depending on the plugin's tab flag. resetNametag
 * undoes whichever path is active when it runs, so the flag should not change between assigning a
 * team and resetting it.
 */
package me.elmemex.surfevents.visual

import java.util.ConcurrentModificationException

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.data.ScoreEntries
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.enums.ScoreboardType
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.MiniGame
import me.neznamy.tab.api.TabAPI

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.entity.Player
import org.bukkit.scoreboard.Criteria
import org.bukkit.scoreboard.DisplaySlot
import org.bukkit.scoreboard.Objective
import org.bukkit.scoreboard.Score
import org.bukkit.scoreboard.Scoreboard
import org.bukkit.scoreboard.ScoreboardManager
import org.bukkit.scoreboard.Team

class GameScoreboard(private val game: MiniGame) {
    private val scoreboard: Scoreboard
    private val objective: Objective
    private var redTeam: Team
    private var blueTeam: Team

    init {
        val scoreboardManager: ScoreboardManager = Bukkit.getScoreboardManager()!!
        scoreboard = scoreboardManager.newScoreboard
        // The objective uses the dummy criterion, so its scores change only through the setScore
        // calls below. Its title is read once here, so a later change to scoreTitle is not shown.
        objective = scoreboard.registerNewObjective("custom", Criteria.DUMMY, FileUtils.translateColorsLegacy(game.scoreTitle))
        redTeam = scoreboard.registerNewTeam("red")
        blueTeam = scoreboard.registerNewTeam("blue")
    }
    fun setupScoreboard() {
        // Team colours are set here rather than in init, so the local teams only colour names once
        // setupScoreboard has run.
        redTeam.setColor(ChatColor.RED)
        blueTeam.setColor(ChatColor.BLUE)
        var content: MutableList<String> = java.util.ArrayList()
        val scores: MutableList<Int> = java.util.ArrayList()
        // WARMUP and STARTING use the warmup lines from the config. Every other status shows live
        // data chosen by scoreboardType.
        if (game.gameStatus != GameStatus.WARMUP && game.gameStatus != GameStatus.STARTING) {
            when (game.scoreboardType) {
                ScoreboardType.PLAYERSCORES -> {
                    val points: List<ScoreEntries> = game.top5.toList()
                    for (x in points.indices) {
                        content.add(FileUtils.translateColorsLegacy("&a" + points[x].key))
                        scores.add(points[x].score)
                    }
                }

                // Lists at most 10 player names, all at score 0, then a summary line scored with
                // the full player count. For example, 12 players give 10 names plus a summary line
                // at 12 that sorts above them, while 0 players leave only the summary line at 0.
                ScoreboardType.PLAYERSALIVE -> {
                    var count = 0
                    val iterator: Iterator<Player> = game.playersPlaying.iterator()
                    while (iterator.hasNext() && count < 10) {
                        count++
                        content.add(FileUtils.translateColorsLegacy("&a" + iterator.next().getName()))
                        scores.add(0)
                    }
                    content.add(FileUtils.translateColorsLegacy(game.remainingPlayersMessage))
                    scores.add(game.playersPlaying.size)
                }

                // Unlike PLAYERSCORES, team keys get no &a prefix, so their colour comes only from
                // the key text itself.
                ScoreboardType.TEAMSCORES -> {
                    val teams: List<ScoreEntries> = game.top5.toList()
                    for (x in teams.indices) {
                        content.add(FileUtils.translateColorsLegacy(teams.get(x).key))
                        scores.add(teams.get(x).score)
                    }
                }
            }

            objective.setDisplaySlot(DisplaySlot.SIDEBAR)
            var i = 0
            while (i < content.size) {
                // Sidebar lines are keyed by their text, so two entries with identical text
                // collapse into one line that holds the later score.
                val score: Score = objective.getScore(content.get(i))
                score.setScore(scores.get(i))
                ++i
            }
        } else {
            val list: List<String> = game.gameFile.getStringList("warmup-scoreboard")

            for (x in list.indices) {
                content.add(FileUtils.translateColorsLegacy(list.get(x)))
                // Scores count down from the list size, so three lines get 3, 2 and 1 and the
                // sidebar shows them in file order. An empty list shows no lines.
                scores.add(list.size - x)
            }

            objective.setDisplaySlot(DisplaySlot.SIDEBAR)
            var i = 0
            while (i < content.size) {
                val score: Score = objective.getScore(content.get(i))
                score.setScore(scores.get(i))
                ++i
            }
        }
    }

    fun getScoreboard(): Scoreboard {
        return this.scoreboard
    }

    fun updateScores() {
        // Every entry on the scoreboard is reset before setupScoreboard repopulates it, so lines
        // missing from the new content, such as eliminated players' names, do not linger.
        val entries: MutableSet<String?> = scoreboard.getEntries()
        val iterator = entries.iterator()

        while (iterator.hasNext()) {
            val entry = iterator.next()
            scoreboard.resetScores(entry)
        }

        setupScoreboard()
    }

    fun teamRed(player: Player) {
        // With the tab flag set, the colour comes from a TAB nametag prefix and the local teams
        // are left untouched. If TAB has no record of the player or has no nametag manager, the
        // name stays unchanged.
        if (SurfEvents.instance.tab) {
            val api: TabAPI = TabAPI.getInstance()
            val tabPlayer = api.getPlayer(player.uniqueId)
            if (tabPlayer != null) {
                val nameTagManager = api.nameTagManager
                if (nameTagManager != null) {
                    nameTagManager.setPrefix(tabPlayer, ChatColor.RED.toString())
                }
            }
        } else {
            redTeam.addEntry(player.name)
        }
    }

    fun teamBlue(player: Player) {
        if (SurfEvents.instance.tab) {
            val api: TabAPI = TabAPI.getInstance()
            val tabPlayer = api.getPlayer(player.uniqueId)
            if (tabPlayer != null) {
                val nameTagManager = api.nameTagManager
                if (nameTagManager != null) {
                    nameTagManager.setPrefix(tabPlayer, ChatColor.BLUE.toString())
                }
            }
        } else {
            blueTeam.addEntry(player.name)
        }
    }

    /**
     * Mirrors teamRed and teamBlue. Under TAB it restores the original prefix; otherwise it
     * removes the name from both local teams, because the caller does not say which team was used.
     */
    fun resetNametag(player: Player) {
        if (SurfEvents.instance.tab) {
            val api: TabAPI = TabAPI.getInstance()
            val tabPlayer = api.getPlayer(player.uniqueId)
            if (tabPlayer != null) {
                val nameTagManager = api.nameTagManager
                if (nameTagManager != null) {
                    nameTagManager.setPrefix(tabPlayer, api.nameTagManager?.getOriginalPrefix(tabPlayer))
                }

                val scoreboardManager = api.scoreboardManager
                if (scoreboardManager != null) {
                    // The TAB scoreboard is toggled back only when it is currently hidden. A
                    // ConcurrentModificationException from that call is swallowed and printed only
                    // in debug mode.
                    if (!scoreboardManager.hasScoreboardVisible(tabPlayer)) {
                        try {
                            scoreboardManager.toggleScoreboard(tabPlayer, false)
                        } catch (ignored: ConcurrentModificationException) {
                            if (SurfEvents.instance.debug) println("[SurfEvents] Error trying to restore scoreboard for player " + player.name)
                        }
                    }
                }
            }
        } else {
            redTeam.removeEntry(player.name)
            blueTeam.removeEntry(player.name)
        }
    }
}
