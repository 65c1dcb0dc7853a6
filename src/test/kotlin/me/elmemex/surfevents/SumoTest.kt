/*
 * Tests the sumo event end to end. Kit setup goes through /sumo, a one-on-one round is won by
 * knocking the opponent off, a free-for-all runs to its winner with win and play counts checked in
 * the stats files, and a duel is decided after a fighter leaves. startSumo rebuilds everything
 * from Harness.reset. It edits the game file's text before the reload so the change takes effect,
 * and runs until the first pairing is announced. fight then reads the fighters' names from that
 * log.
 */
package me.elmemex.surfevents

import com.google.gson.JsonParser
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SumoTest {
    private val players = listOf("SumoAdm", "SumoBob", "SumoCat")

    /** Creates the event (with the edits), starts it, lets the three players in and runs to the first fight. */
    private fun startSumo(name: String, vararg edits: Pair<String, String>): List<String> {
        Harness.reset()
        Harness.run("join SumoAdm op", "join SumoBob", "join SumoCat", "as SumoAdm /event create sumo $name")
        val file = File(Harness.data, "games/$name.yml")
        // A plain-text replace of every occurrence; an edit whose from text is not in the
        // generated file changes nothing without complaint.
        edits.forEach { (from, to) -> file.writeText(file.readText().replace(from, to)) }
        Harness.run("as SumoAdm /event reload", "as SumoAdm /event start $name")
        // The 13 waited here must reach the first Next fight line, or fight finds no match and
        // last() throws NoSuchElementException.
        return Harness.run(*players.map { "as $it /event" }.toTypedArray(), "as SumoAdm /event forcestart", "wait 13")
    }

    /**
     * Takes the last match so that, after several rounds, the newest pairing is used; destructured
     * yields the two fighter names in announced order.
     */
    private fun fight(out: List<String>) = Regex("Next fight: (\\w+) vs (\\w+)").findAll(out.joinToString("\n")).last().destructured

    @Test
    fun roundWonByKnockOff() {
        Harness.reset()
        Harness.run("join SumoAdm op", "as SumoAdm /event create sumo sumokit", "give SumoAdm STICK")
        // In order: a first setkit succeeds, the repeat is refused, nosuch has no game file, a
        // missing action asks for arguments, and other gets the usage text.
        val kit = Harness.run("as SumoAdm /sumo sumokit setkit", "as SumoAdm /sumo sumokit setkit", "as SumoAdm /sumo nosuch setkit",
            "as SumoAdm /sumo sumokit", "as SumoAdm /sumo sumokit other", "drop SumoAdm")
        assertTrue(kit.has("New sumo kit has been set up") && kit.has("has already been configurated") && kit.has("no game file with the provided argument nosuch")
            && kit.has("Please provide the correct arguments") && kit.has("the correct way to use is"))
        // The kit is saved from what SumoAdm held, here the stick given above.
        assertTrue(File(Harness.data, "data/sumokit/gamekit.json").readText().contains("STICK"))

        val (a, b) = fight(startSumo("sumokit"))
        // Fighters are armed with the kit but cannot be hurt: the 5-damage attack deals 0.00 and
        // fall damage is cancelled, so only a knock-off decides a round.
        val armed = Harness.run("inv $a", "attack $a $b 5", "damage $a FALL 5")
        assertTrue(armed.has("0: STICK") && armed.has("0.00 damage, $b health 20.00") && armed.has("damage $a FALL: cancelled"))
        // Dropping b to y 40 counts as falling off and eliminates b; one fighter ends at 0 64 0
        // and one is a spectator.
        val round = Harness.run("tp $b 3 40 0", "wait 1", "status $a", "status $b")
        assertTrue(round.has("$b was eliminated.") && round.has("[$a] $a won the round!") && round.has("location: world 0.00 64.00 0.00"))
        assertTrue(round.has("game mode: SPECTATOR"))
        Harness.reset() // leaves no event running for the classes after this one
    }

    @Test
    fun eventToItsWinnerFreeForAllAndByLeaving() {
        // Free-for-all: everyone fights at once, the last one above height wins and gets the win.
        startSumo("sumoffa", "free-for-all: false" to "free-for-all: true")
        // With everyone fighting at once, Bob and then Cat fall off, which leaves SumoAdm the last
        // above height.
        val out = Harness.run("tp SumoBob 0 40 0", "wait 1", "tp SumoCat 0 40 0", "wait 1")
        assertTrue(out.has("SumoBob was eliminated.") && out.has("SumoAdm won the event!"))
        val adm = Harness.server.getPlayer("SumoAdm")!!.uniqueId
        // Wins are counted per game name, so sumoffa holds 1 for the winner.
        assertTrue(JsonParser.parseString(File(Harness.data, "data/wins/$adm.json").readText()).asJsonObject["gameWins"].asJsonObject["sumoffa"].asInt == 1)
        // A player eliminated into spectating plays once, not again when the game ends.
        val bob = Harness.server.getPlayer("SumoBob")!!.uniqueId
        assertEquals(1, JsonParser.parseString(File(Harness.data, "data/wins/$bob.json").readText()).asJsonObject["gamePlays"].asJsonObject["sumoffa"].asInt)
        assertEquals(null, SurfEvents.instance.currentMinigame)

        // One-on-one: leaving mid-fight ends the round for the other, and the last fighter wins.
        val (a, b) = fight(startSumo("sumoduel"))
        // Leaving mid-fight both removes b and hands the round to a.
        val left = Harness.run("as $b /event leave", "wait 1")
        assertTrue(left.has("$b left the event.") && left.has("$a won the round!"))
        val (c, d) = fight(Harness.run("wait 2"))
        // Whichever of the new pair is not a is sent down, so a wins the last round and the event.
        val loser = if (c == a) d else c
        assertTrue(Harness.run("tp $loser 3 40 0", "wait 3").has("$a won the event!"))
    }
}
