/*
 * Tests the topkiller event. Setup runs through a chat-driven location editor and a kit command,
 * followed by a timed game for three players. A killing blow does not kill: the victim is healed,
 * made invulnerable and moved to a spawn with the kit, and the killer scores. The most kills at
 * the end wins, and a tie starts a final round that the next kill decides. The last two tests
 * cover the setup refusals and a setupkit sent from the console.
 */
package me.elmemex.surfevents

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TopkillerTest {
    /** Three spawns and a sword-and-bow kit set up by TkAdm, then a 20 s game of TkAnn, TkBob and TkCid. */
    private fun start() {
        Harness.reset()
        // setuplocations makes TkAdm the editor; later chat lines such as add and done are read as
        // editor commands rather than chat.
        Harness.run("event create topkiller tkt", "join TkAdm op", "as TkAdm /topkiller tkt setuplocations")
        // Spawns at x 10, 20 and 30 with z 10; the location check in the first test matches any of
        // them.
        for (x in listOf(10, 20, 30)) Harness.run("tp TkAdm $x 64 10", "as TkAdm add")
        // The sword and bow held when setupkit runs become the kit; the first test finds them in
        // slots 0 and 1.
        Harness.run("as TkAdm done", "give TkAdm DIAMOND_SWORD", "give TkAdm BOW", "as TkAdm /topkiller tkt setupkit")
        val file = File(Harness.data, "games/tkt.yml")
        // Only the time line is rewritten, by a multiline regex, and the reload makes the 20
        // apply. With the 4 waited at start, the later waits of 17 reach past it.
        file.writeText(file.readText().replace(Regex("(?m)^time: .*$"), "time: 20"))
        Harness.run("event reload", "event start tkt")
        for (p in listOf("TkAnn", "TkBob", "TkCid")) Harness.run("join $p", "as $p /event")
        Harness.run("as TkAdm /event forcestart", "wait 4")
    }

    @Test
    fun killScoresAndRespawnsTheVictimWithTheKitAndTheTopKillerWins() {
        start()
        // TkBob is moved to 0 64 0 and handed a stick before the kill, so the checks show he is
        // sent to a spawn and that his inventory is replaced by the kit.
        val kill = Harness.run("attack TkAnn TkBob 5", "tp TkBob 0 64 0", "give TkBob STICK", "attack TkAnn TkBob 30", "status TkBob", "inv TkBob", "wait 1")
        assertTrue(kill.has("[TkCid] TkAnn killed TkBob!") && kill.has("attack TkAnn -> TkBob: cancelled"), kill.toString())
        // [123]0.00 matches x 10, 20 or 30, any of the three spawns.
        assertTrue(kill.has("health: 20.00/20.00") && kill.has("invulnerable") && Regex("location: world [123]0.00 64.00 10.00").containsMatchIn(kill.joinToString()))
        assertTrue(kill.has("0: DIAMOND_SWORD x1") && kill.has("1: BOW x1") && !kill.has("STICK x1 ["))
        assertTrue(kill.has("sidebar: Top Killer | TkAnn"))
        val end = Harness.run("wait 17")
        assertTrue(end.has("TkAnn won the event!") && !end.has("TkBob won"), end.toString())
    }

    @Test
    fun tieGoesToAFinalKillRoundThatTheNextKillWins() {
        start()
        // Each kills the other once, which leaves TkAnn and TkBob tied at 1 and TkCid at 0.
        Harness.run("attack TkAnn TkBob 30", "attack TkBob TkAnn 30")
        val tie = Harness.run("wait 17", "status TkCid")
        // At time out, the player without a kill is eliminated into spectating while the tied pair
        // plays on.
        assertTrue(tie.has("TkCid was eliminated.") && tie.has("game mode: SPECTATOR") && tie.has("[TkAnn] It's a tie! The next kill wins the game."), tie.toString())
        assertEquals("tkt", SurfEvents.instance.currentMinigame?.gameName)
        // The game is still running, so the first kill of the final round, here by TkBob, wins.
        val end = Harness.run("wait 4", "attack TkBob TkAnn 30")
        assertTrue(end.has("TkBob won the event!") && !end.has("TkAnn won"), end.toString())
    }

    @Test
    fun setupRefusalsCancelQuitAndAKeptKit() {
        Harness.reset()
        // TkAdm first misuses the command three times, then edits. TkEve is refused while TkAdm
        // edits, adds one point and cancels. TkEve then edits and quits, TkAdm edits and cancels
        // again, and setupkit runs twice.
        val out = Harness.run("event create topkiller tkt", "join TkAdm op", "join TkEve op", "as TkAdm /topkiller tkt",
            "as TkAdm /topkiller tkx setuplocations", "as TkAdm /topkiller tkt foo", "as TkAdm /topkiller tkt setuplocations",
            "as TkEve hello", "as TkEve /topkiller tkt setuplocations", "as TkAdm add", "as TkAdm cancel", "as TkEve /topkiller tkt setuplocations",
            "quit TkEve", "as TkAdm /topkiller tkt setuplocations", "as TkAdm cancel", "as TkAdm /topkiller tkt setupkit", "as TkAdm /topkiller tkt setupkit")
        assertTrue(out.has("[TkAdm] [Surf Events] Wrong usage of the command. Please provide the correct arguments.")
                && out.has("There is no game file with the provided argument tkx") && out.has("the correct way to use is"), out.toString())
        assertTrue(out.has("[TkEve] [Surf Events] You can't edit an event while another admin is doing it") && out.has("Total: 1."))
        assertTrue(out.has("<TkEve> hello")) // only the editor's chat is taken
        // One cancel message comes from each of TkAdm's two cancels; TkEve's quit gives its own
        // line instead.
        assertTrue(out.has("TkEve left the server while editing topkiller") && out.count { it.startsWith("[TkAdm] [SurfEvents] You've cancelled") } == 2)
        assertTrue(out.has("The game kit has already been configurated"))
    }

    @Test
    fun setupkitFromTheConsoleEndsWithoutAnError() {
        Harness.reset()
        // The console holds no inventory, so setupkit from it must end without an internal error
        // or exception in the output.
        val out = Harness.run("event create topkiller tkt", "topkiller tkt setupkit")
        assertFalse(out.has("An internal error occurred") || out.has("Exception"), out.toString())
    }
}
