/*
 * Builds a new sidebar scoreboard for a MiniGame, picking its lines by the game's scoreboard type.
 * Entries from top5 or the playing list are gathered into parallel text and score lists, then
 * written to a new dummy objective.
 */
package me.elmemex.surfevents.utils

import me.elmemex.surfevents.enums.ScoreboardType
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.scoreboard.Criteria
import org.bukkit.scoreboard.DisplaySlot
import org.bukkit.scoreboard.Scoreboard

object ScoreboardUtils {

    fun getGameScoreboard(game: MiniGame): Scoreboard {
        var title = FileUtils.translateColorsLegacy(game.scoreTitle)
        var content = ArrayList<String>()
        var scores = ArrayList<Int>()
        when (game.scoreboardType) {

            ScoreboardType.TEAMSCORES -> {

                // top5 is copied to an array so entries can be read by index, in top5's iteration
                // order.
                val points = game.top5.toList().toTypedArray()

                for (x in 0 until game.top5.size) {

                    content.add(FileUtils.translateColorsLegacy(points[x].key))
                    scores.add(points[x].score)

                }
            }
            ScoreboardType.PLAYERSCORES -> {

                val points = game.top5.toList().toTypedArray()

                for (x in 0 until game.top5.size) {

                    content.add(FileUtils.translateColorsLegacy("&a"+points[x].key))
                    scores.add(points[x].score)

                }

            }
            ScoreboardType.PLAYERSALIVE -> {

                var count = 0

                for(player in game.playersPlaying) {

                    // At most ten names are listed, but the summary line keeps the full count: 14
                    // players give ten names plus a line scored 14.
                    if(count >= 10)
                        break
                    count++

                    content.add(FileUtils.translateColorsLegacy("&a"+player.name))
                    // Name lines score zero, so only the summary line shows a number.
                    scores.add(0)
                }
                content.add(FileUtils.translateColorsLegacy(game.remainingPlayersMessage))
                scores.add(game.playersPlaying.size)

            }

        }

        // The !! throws if the scoreboard manager is null.
        var manager = Bukkit.getScoreboardManager()!!

        var board = manager.newScoreboard


        var obj = board.registerNewObjective("custom", Criteria.DUMMY, title)
        obj.displaySlot = DisplaySlot.SIDEBAR

        var count = content.size

        // Lines are registered from last to first
        for (x in 0 until content.size) {

            // Equal texts share one entry, so the score from the earlier list position wins
            // because it is written last.
            var score = obj.getScore(ChatColor.translateAlternateColorCodes('&', FileUtils.translateColorsLegacy(content[count-1])))
            score.score = scores[count-1]
            count -= 1
        }

        return board
    }
}
