/*
 * Follows the parkour event lifepk through joining, winning, prizes, leaving, kicks, quits and
 * cancels. announce resets, rewrites the game file from the text saved on first use with chosen
 * keys replaced, reloads and starts, then joins LifeAdm as op with LifeA and LifeB. Game-file
 * commands run surfevents itself, whose output prints a known line, so runs() counts how often a
 * configured command ran. msg strips colour codes from config messages so expected chat can be
 * matched.
 */
package me.elmemex.surfevents

import java.io.File
import org.bukkit.Bukkit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LifecycleTest {
    companion object {
        val file get() = File(Harness.data, "games/lifepk.yml")
        /**
         * Created lazily, once. Every later announce starts from this saved text, so edits from
         * one test never carry into the next.
         */
        val base by lazy { Harness.run("event create parkour lifepk"); file.readText() }

        /** Starts lifepk with the given game-file keys changed; LifeAdm is op. */
        fun announce(vararg set: Pair<String, String>) {
            Harness.reset()
            // The regex replaces the key's line plus any following "- " list lines. A list value
            // such as command-prizes is thus wholly replaced by the inline form.
            file.writeText(set.fold(base) { t, (k, v) -> t.replace(Regex("(?m)^$k:.*(\\n- .*)*"), "$k: $v") })
            Harness.run("event reload", "event start lifepk", "join LifeAdm op", "join LifeA", "join LifeB")
        }
        /**
         * Removes each & and the character after it, so "&aHi" becomes "Hi". The !! fails the test
         * if the key is missing.
         */
        fun msg(key: String) = SurfEvents.instance.config.getString(key)!!.replace(Regex("&."), "")
        fun uuid(name: String) = Bukkit.getPlayer(name)!!.uniqueId
        /** Each run of `surfevents` (as a game-file command) prints this line once. */
        fun List<String>.runs() = count { it.contains("Cancels the current event") }
    }

    @Test
    fun wholeEvent() {
        // The prizes are a plain command, one at 100%, one at 00%, and one at 5% that names an
        // unknown command x. The leave command is surfevents.
        announce("money-prize" to "25.0", "command-prizes" to "['surfevents', '100%surfevents', '00%surfevents', '5%x']", "command-on-leave" to "['surfevents']")
        val joined = Harness.run("as LifeA /event", "as LifeB /event", "status LifeA")
        // Joiners are moved to 0, 64, -10, and a per-player info file exists while they are in the
        // event.
        assertTrue(joined.has("[LifeA] [Surf Events] LifeB joined the event.") && joined.has("location: world 0.00 64.00 -10.00"))
        assertTrue(File(Harness.data, "data/info/${uuid("LifeA")}.json").isFile)
        // A sign with [Parkour] and Finish on its front lines at 40 64 40 is the finish. LifeA
        // holds slot 1 before clicking it.
        Harness.run("setblock 40 64 40 oak_sign", "sign 40 64 40 front |[Parkour]|Finish|", "as LifeAdm /event forcestart", "hold LifeA 1")
        val won = Harness.run("interact LifeA right 40 64 40")
        assertTrue(won.has("[LifeB] [Surf Events] LifeA won the event!"))
        assertEquals(2, won.runs()) // command-on-leave once per player
        val after = Harness.run("tick 10", "status LifeA")
        assertEquals(2, after.runs()) // the plain and the 100% prize lines; 00% never runs
        assertTrue(after.has("[LifeA] [Surf Events] You received 25.0 coins.") && after.has("balance: 25.00"))
        // After the win, LifeA is back at 0.5, 64, 0.5 with no sidebar and an empty slot 1.
        assertTrue(after.has("location: world 0.50 64.00 0.50") && after.has("sidebar: none") && after.has("held: slot 1 empty"))
        // The regex allows any whitespace between the brace and the entry, so pretty-printed JSON
        // matches.
        assertTrue(File(Harness.data, "data/wins/${uuid("LifeA")}.json").readText().contains(Regex("\"gameWins\": \\{\\s*\"lifepk\": 1")))
        // The loser also gets a wins file, while the winner's info file is removed when the event
        // ends.
        assertTrue(File(Harness.data, "data/wins/${uuid("LifeB")}.json").isFile)
        assertFalse(File(Harness.data, "data/info/${uuid("LifeA")}.json").exists())
        assertNull(SurfEvents.instance.currentMinigame)
    }

    @Test
    fun joinRefusals() {
        announce()
        // LifeC loses surfevents.play before joining. LifeD holds dirt, so both its join and its
        // forcejoin are refused. LifeA is force-joined and then tries again. LifeC regains the
        // permission only after forcestart, so it meets the already-started refusal.
        val out = Harness.run("join LifeC", "perm LifeC surfevents.play false", "join LifeD", "give LifeD dirt",
            "as LifeC /event", "as LifeD /event", "as LifeAdm /event forcejoin LifeD", "as LifeAdm /event forcejoin LifeA",
            "as LifeA /event", "as LifeA /event", "perm LifeC surfevents.play", "as LifeB /event", "as LifeAdm /event forcestart", "as LifeC /event")
        assertTrue(out.has("[LifeC] " + msg("no-permission-message-join")) && out.has("[LifeD] " + msg("inventory-message")))
        assertTrue(out.has("[LifeAdm] This player's inventory is not empty") && out.has("[LifeA] [Surf Events] LifeA joined the event."))
        assertTrue(out.has("[LifeA] " + msg("already-ingame-message")) && out.has("[LifeC] " + msg("already-started-message")))
        Harness.reset()
        // With the event reset, /event reports that none is running.
        assertTrue(Harness.run("as LifeA /event").has("[LifeA] " + msg("no-event-running-message")))
    }

    @Test
    fun leaveKickAndCancel() {
        announce("command-on-leave" to "['surfevents']")
        // LifeA leaves, then is refused a second leave and a kick, since it is no longer in the
        // event. An offline name and LifeB kicking itself are refused too, and the op's kick of
        // LifeB succeeds. The two leave commands come from LifeA's leave and LifeB's kick.
        val out = Harness.run("as LifeA /event", "as LifeB /event", "as LifeA /event leave", "as LifeA /event leave",
            "as LifeAdm /event kick LifeA", "as LifeAdm /event kick Nobody", "as LifeB /event kick LifeB", "as LifeAdm /event kick LifeB", "tick 5", "status LifeB")
        assertEquals(2, out.runs())
        assertTrue(out.has("[LifeA] [Surf Events] LifeA left the event.") && out.has("[LifeA] " + msg("not-ingame-message")))
        assertTrue(out.has("[LifeAdm] Player is not in this event") && out.has("Nobody is not online or is invalid."))
        assertTrue(out.has("[LifeB] " + msg("no-permission-message")) && out.has("location: world 0.50 64.00 0.50"))
        // Running: forcestart twice, a quit counted once, the rejoin restored to the exit, then the cancel.
        val run = Harness.run("as LifeA /event", "as LifeB /event", "as LifeAdm /event forcestart", "as LifeAdm /event forcestart", "quit LifeB")
        assertTrue(run.has("[LifeAdm] This game is already running.") && run.has("[LifeA] [Surf Events] LifeB left the event."))
        // The quit ran command-on-leave once. The second forcestart changed nothing.
        assertEquals(1, run.runs())
        // Rejoining after a quit during the game places LifeB at the exit location.
        assertTrue(Harness.run("join LifeB", "tick 5", "status LifeB").has("location: world 0.50 64.00 0.50"))
        val cancel = Harness.run("as LifeAdm /event cancel", "tick 5", "status LifeA")
        assertTrue(cancel.has("[LifeB] " + msg("event-cancelled-message")) && cancel.has("location: world 0.50 64.00 0.50"))
        assertNull(SurfEvents.instance.currentMinigame)
    }

    @Test
    fun spectatorWhoQuitsLeavesTheGame() {
        announce("command-on-leave" to "['surfevents']")
        // Dropping LifeA to y 40 after the start is expected to make it a spectator.
        Harness.run("as LifeA /event", "as LifeB /event", "as LifeAdm /event forcestart", "tp LifeA 5 40 5", "tick 5")
        val game = SurfEvents.instance.currentMinigame!!
        assertEquals(listOf("LifeA"), game.playersSpectating.map { it.name })
        // A quitting spectator still runs command-on-leave once and is removed from the
        // spectators.
        assertEquals(1, Harness.run("quit LifeA").runs())
        assertTrue(game.playersSpectating.isEmpty())
    }
}
