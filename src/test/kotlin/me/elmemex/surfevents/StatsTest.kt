/*
 * Tests win and play statistics, the /event stats commands and the surfevents placeholders. Before
 * any test, one parkour event is played once for the whole class. Its mid-game placeholder replies
 * are kept in during, and its results are written to JSON files under data/wins. Each test then
 * calls Harness.reset first, so these checks rely on the stats files and the online players
 * surviving that reset. StatNone joins the server but never the event, so it stands for a player
 * without stats.
 */
package me.elmemex.surfevents

import com.google.gson.JsonParser
import java.io.File
import me.elmemex.surfevents.data.PlayerRecord
import me.elmemex.surfevents.utils.DataUtils
import org.bukkit.Bukkit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class StatsTest {
    companion object {
        /**
         * Holds the placeholder replies captured while the event still existed;
         * placeholdersForAPlayerWithStatsAndForNone asserts on them after the reset each test
         * begins with.
         */
        lateinit var during: List<String>

        /** One parkour event: StatWin and StatLose join, StatWin clicks the finish sign. */
        @JvmStatic @BeforeAll
        fun playOneEvent() {
            Harness.reset()
            // The sign whose lines read [Parkour] and Finish is the course's finish, which StatWin
            // right-clicks after the forced start.
            Harness.run("join StatWin op", "join StatLose", "join StatNone", "event create parkour statspk", "event reload",
                "sign 301 64 301 front |[Parkour]|Finish|", "event start statspk")
            Harness.run("tick 1", "as StatWin /event", "as StatLose /event")
            during = Harness.run("papi StatLose %surfevents_is_in_game% %surfevents_current_game% %surfevents_players_playing%",
                "papi - %surfevents_minimum_players% %surfevents_starting_amount% %surfevents_remaining_to_start%")
            // The 40 ticks after the click give the event time to end and record the result before
            // any test reads data/wins.
            Harness.run("as StatWin /event forcestart", "hold StatWin 4", "interact StatWin right 301 64 301", "tick 40")
        }

        /**
         * A stats file is named by the player's UUID, so the player must still be online;
         * Bukkit.getPlayer is asserted non-null.
         */
        fun file(name: String) = JsonParser.parseString(File(Harness.data, "data/wins/${Bukkit.getPlayer(name)!!.uniqueId}.json").readText()).asJsonObject
    }

    @BeforeEach
    fun setUp() = Harness.reset()

    @Test
    fun statsCommandsAgainstThePlayersFile() {
        assertEquals(1, file("StatWin")["wins"].asInt)
        // StatLose joined and played but did not finish: 0 wins from 1 play.
        assertEquals(listOf(0, 1), file("StatLose").let { listOf(it["wins"].asInt, it["totalPlays"].asInt) })
        val check = Harness.run("as StatWin /event stats check StatWin")
        assertTrue(check.has("Total Wins: 1") && check.has("Win Ratio: 1.00") && check.has("Most Played Type: parkour"))
        assertTrue(Harness.run("as StatWin /event stats add wins StatLose 3").has("Data updated for player StatLose"))
        assertEquals(3, file("StatLose")["wins"].asInt)
        // Removing 5 wins from StatWin's single win leaves 0 (checked next), not -4.
        Harness.run("as StatWin /event stats remove wins StatWin 5")
        assertEquals(0, file("StatWin")["wins"].asInt)
        assertTrue(Harness.run("as StatWin /event stats check Nobody").has("The player name is invalid or he is offline."))
        // take is not a stats action, so the command answers with its usage text.
        assertTrue(Harness.run("as StatWin /event stats take wins StatLose 1").has("Wrong command usage"))
    }

    @Test
    fun checkWithEmptyStatsMapsShowsNone() {
        Harness.run("join StatEmpty")
        // Puts a record with every per-game and per-type map empty straight into the in-memory
        // cache under the UUID string, so the check finds no most-played entry and prints None.
        DataUtils.winsCache[Bukkit.getPlayer("StatEmpty")!!.uniqueId.toString()] =
            PlayerRecord("StatEmpty", 0, 0, mutableMapOf(), mutableMapOf(), mutableMapOf(), mutableMapOf())
        val check = Harness.run("as StatWin /event stats check StatEmpty")
        assertTrue(check.has("Most Played Game: None") && check.has("Type with most wins: None"), check.toString())
    }

    @Test
    fun placeholdersForAPlayerWithStatsAndForNone() {
        // During the lobby: StatLose is in game, two players are playing, the minimum is 2, and 6
        // are needed to start, so 6 - 2 = 4 remain.
        assertTrue(during.has("true &a&lParkour 2") && during.has("2 6 4"))
        val out = Harness.run(
            "papi StatLose %surfevents_plays%/%surfevents_plays_game_statspk%/%surfevents_plays_type_parkour%/%surfevents_wins_type_parkour%",
            "papi StatWin %surfevents_wins_game_statspk% %surfevents_is_playing%",
            "papi StatNone %surfevents_wins%/%surfevents_plays%/%surfevents_wins_game_statspk%",
            "papi - %surfevents_current_game% %surfevents_starter% %surfevents_players_playing%")
        // StatLose gives 1 play in total, on statspk and of type parkour, and 0 parkour wins;
        // StatWin has won statspk once and no longer plays; StatNone has zeros; with no event
        // running, the game is None, the starter is server and nobody plays.
        assertTrue(out.has("1/1/1/0") && out.has("1 false") && out.has("0/0/0") && out.has("None server 0"))
    }

    @Test
    fun starterAndScoresAnswerWithAPlayerAsWithout() {
        val ask = "%surfevents_starter%|%surfevents_red_score%|%surfevents_blue_score%"
        val out = Harness.run("papi - $ask", "papi StatNone $ask")
        // Both the player-less query and StatNone's must give the same line, so exactly two lines
        // equal server|0|0.
        assertEquals(2, out.count { it == "server|0|0" }, out.toString())
    }
}
