/*
 * Plays the parkour game parkpk with ParkA and ParkB. start resets, rewrites the game file from
 * the text saved on first use with chosen keys replaced, reloads and starts, then joins the op and
 * both players, forces the start and returns the printed lines. Tests check the hotbar item,
 * cancelled fall damage, which signs finish the game, checkpoints from pressure plates, and what a
 * fall below height does.
 */
package me.elmemex.surfevents

import java.io.File
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ParkourTest {
    companion object {
        val file get() = File(Harness.data, "games/parkpk.yml") // played by ParkA and ParkB
        val base by lazy { Harness.run("event create parkour parkpk"); file.readText() }

        fun start(vararg set: Pair<String, String>): List<String> {
            Harness.reset()
            // Only the key's own line is replaced, so any "- " list lines under it would stay.
            file.writeText(set.fold(base) { t, (k, v) -> t.replace(Regex("(?m)^$k:.*$"), "$k: $v") })
            Harness.run("event reload", "event start parkpk", "join ParkAdm op", "join ParkA", "join ParkB")
            return Harness.run("as ParkA /event", "as ParkB /event", "as ParkAdm /event forcestart", "tick 20")
        }
    }

    @Test
    fun playedToTheWin() {
        val out = start()
        assertTrue(out.has("[ParkA] The parkour has started! Click the finish sign to win."))
        // The sign at 60 reads Wrong/sign and does nothing. The sign at 61 carries the finish text
        // on its back, which the later click shows still counts.
        val play = Harness.run("inv ParkA", "damage ParkB FALL 5", "setblock 60 64 60 oak_sign", "sign 60 64 60 front Wrong|sign",
            "sign 61 64 60 back |[Parkour]|Finish|", "hold ParkA 1", "interact ParkA right 60 64 60")
        assertTrue(play.has("BLAZE_ROD x1 \"Return to checkpoint (Right click)\"") && play.has("damage ParkB FALL: cancelled"))
        assertNotNull(SurfEvents.instance.currentMinigame) // the wrong sign does nothing
        assertTrue(Harness.run("interact ParkA right 61 64 60").has("[ParkB] [Surf Events] ParkA won the event!"))
        assertNull(SurfEvents.instance.currentMinigame)
    }

    @Test
    fun fallsBackToCheckpointOrEntrance() {
        start("restart-instead-of-eliminate" to "true")
        // Standing on the plate at 70 64 70 saves a checkpoint. ParkA then falls to y 55 and
        // right-clicks holding slot 0, which returns it to the plate's block centre, 70.5, 64,
        // 70.5.
        val cp = Harness.run("setblock 70 64 70 stone_pressure_plate", "tp ParkA 70 64 70", "tick 5", "tp ParkA 70 55 75",
            "hold ParkA 0", "interact ParkA right", "status ParkA")
        assertTrue(cp.has("[ParkA] Checkpoint saved!") && cp.has("[ParkA] Teleported to your last checkpoint."))
        assertTrue(cp.has("location: world 70.50 64.00 70.50"))
        // A negative position is centred in its own block: -70.3 is in block -71.
        val negative = Harness.run("setblock -71 64 -71 stone_pressure_plate", "tp ParkA -70.3 64 -70.3", "tick 5", "tp ParkA -70 55 -75",
            "interact ParkA right", "status ParkA")
        assertTrue(negative.has("location: world -70.50 64.00 -70.50"), negative.toString())
        // Below height: back to the entrance with restart-instead-of-eliminate, out of the game without it.
        assertTrue(Harness.run("tp ParkB 5 40 5", "tick 5", "status ParkB").has("location: world 0.00 64.00 0.00"))
        // A fresh start drops the override, so a fall eliminates. With both players out, the event
        // ends with no winners.
        start()
        val out = Harness.run("tp ParkA 5 40 5", "tp ParkB 5 40 5", "tick 5")
        assertTrue(out.has("[ParkB] [Surf Events] ParkA was eliminated.") && out.has("The event ended with no winners."))
        assertNull(SurfEvents.instance.currentMinigame)
    }
}
