/*
 * Plays boat races through console lines. startRace resets, then has BoatAdm create the game and
 * record one boat spot per player through a chat setup session: setuplocations, then add at each
 * position, then done. It then reloads and starts, joins all three players and forces the start.
 * Tests read the entity listing for boats and their passengers, the printed lines, and the wins
 * file under data/wins.
 */
package me.elmemex.surfevents

import com.google.gson.JsonParser
import java.io.File
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BoatRaceTest {
    private val players = listOf("BoatAdm", "BoatBob", "BoatCat")

    /** Sets up one boat spot per player through the chat session, then starts the race with all three seated. */
    private fun startRace(name: String): List<String> {
        Harness.reset()
        Harness.run("join BoatAdm op", "join BoatBob", "join BoatCat", "as BoatAdm /event create boatrace $name",
            "as BoatAdm /boatrace $name setuplocations")
        // Spots go at x 0, 2 and 4 on z 5, one per player index. Each add records BoatAdm's
        // current position.
        players.indices.forEach { Harness.run("tp BoatAdm ${it * 2} 64 5", "as BoatAdm add") }
        // done closes the session, and the output must report exactly three locations.
        val setup = Harness.run("as BoatAdm done", "tp BoatAdm 0 64 0", "as BoatAdm /event reload", "as BoatAdm /event start $name")
        assertTrue(setup.has("setup complete. Total of locations: 3"))
        // Twelve seconds pass before the entity listing, which the seated check reads.
        return Harness.run(*players.map { "as $it /event" }.toTypedArray(), "as BoatAdm /event forcestart", "wait 12", "entities")
    }

    @Test
    fun raceToItsWinner() {
        val seated = startRace("boatwin")
        // Each player must appear as the sole passenger of some BOAT line.
        assertTrue(players.all { p -> seated.any { it.contains("BOAT") && it.contains("passengers=[$p]") } })
        // Moving BoatBob to x 52 is expected to end the race with him as winner and to leave no
        // boat in the listing.
        val end = Harness.run("tp BoatBob 52 64 2", "wait 1", "entities")
        assertTrue(end.has("BoatBob won the event!"))
        assertFalse(end.has("BOAT"))
        val bob = Harness.server.getPlayer("BoatBob")!!.uniqueId
        // The wins file is named by UUID. Its gameWins object maps game name to count, here 1
        // after one win.
        assertTrue(JsonParser.parseString(File(Harness.data, "data/wins/$bob.json").readText()).asJsonObject["gameWins"].asJsonObject["boatwin"].asInt == 1)
    }

    @Test
    fun dismountRefusedAndTimeLimit() {
        startRace("boatlimit")
        // The boat's entity id is the number after # on the first BOAT line of the listing.
        val boat = Regex("#(\\d+) BOAT").find(Harness.run("entities").joinToString("\n"))!!.groupValues[1]
        // Dismounting and interacting with the boat are both cancelled. status still shows BoatCat
        // in a boat, and setup is refused while the race runs.
        val refused = Harness.run("dismount BoatCat", "interact-entity BoatCat $boat", "status BoatCat",
            "as BoatAdm /boatrace boatlimit setuplocations")
        assertTrue(refused.has("dismount BoatCat from Boat #") && refused.has("-> Boat #$boat: cancelled"))
        assertTrue(refused.has("vehicle: BOAT") && refused.has("can't setup an event while another is running"))
        // Ninety seconds pass the race's time limit. The event ends and no boat is left.
        val end = Harness.run("wait 90", "entities")
        assertTrue(end.has("reached its time limit") && !end.has("BOAT"))
    }

    @Test
    fun setupSessionCancelQuitAndRefusals() {
        Harness.reset()
        Harness.run("join BoatAdm op", "join BoatBob", "op BoatBob", "as BoatAdm /event create boatrace boatsetup")
        // BoatBob, also op, is refused while BoatAdm edits. cancel ends BoatAdm's session, so his
        // next add goes out as ordinary chat. His second session ends when he quits, and three
        // malformed commands follow.
        val out = Harness.run("as BoatAdm /boatrace boatsetup setuplocations", "as BoatBob /boatrace boatsetup setuplocations",
            "as BoatAdm add", "as BoatAdm cancel", "as BoatAdm add", "as BoatAdm /boatrace boatsetup setuplocations", "quit BoatAdm",
            "as BoatBob /boatrace nosuch setuplocations", "as BoatBob /boatrace boatsetup", "as BoatBob /boatrace boatsetup other")
        assertTrue(out.has("Another admin is already editing") && out.has("cancelled the configuration") && out.has("<BoatAdm> add"))
        assertTrue(out.has("left the server while editing") && out.has("no game file with the provided argument nosuch")
            && out.has("Please provide the correct arguments") && out.has("the correct way to use is"))
        // No session reached done, so no locations file exists.
        assertFalse(File(Harness.data, "data/boatsetup/locations.json").exists())
        // Brings BoatAdm back as op and takes op from BoatBob, so later tests find the usual
        // ranks.
        Harness.run("join BoatAdm op", "op BoatBob false")
    }

    @Test
    fun spotInAWorldNotLoadedGetsNoBoat() {
        Harness.reset()
        Harness.run("join BoatAdm op", "join BoatBob", "as BoatAdm /event create boatrace boatgone")
        File(Harness.data, "data/boatgone").mkdirs()
        // Hand-written locations: one spot names a world called gone, which no loaded world
        // matches, and the other sits in world at x 2.
        File(Harness.data, "data/boatgone/locations.json").writeText(listOf("gone" to 0, "world" to 2)
            .joinToString(",", "[", "]") { (w, x) -> "{\"world\":\"$w\",\"x\":$x.0,\"y\":64.0,\"z\":5.0,\"yaw\":0.0,\"pitch\":0.0}" })
        // With two players and one usable spot, BoatAdm is seated and BoatBob is told there are
        // not enough boats, with no internal error.
        val out = Harness.run("as BoatAdm /event reload", "as BoatAdm /event start boatgone", "as BoatAdm /event", "as BoatBob /event", "as BoatAdm /event forcestart", "wait 12", "entities")
        assertFalse(out.has("An internal error occurred"), out.toString())
        assertTrue(out.has("[BoatBob] There are not enough boats") && out.has("passengers=[BoatAdm]"), out.toString())
    }
}
