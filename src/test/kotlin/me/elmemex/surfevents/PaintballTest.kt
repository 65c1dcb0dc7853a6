/*
 * Plays four-player paintball games named pbt and reads team scores through PlaceholderAPI
 * placeholders. start sets the time key to 20, reloads and starts, then joins four players who
 * each join the event and hold slot 0. It forces the start and waits four seconds. A hit is a
 * right click followed by a hit on the target. Tests check chat, respawn positions and the score
 * line.
 */
package me.elmemex.surfevents

import java.io.File
import me.elmemex.surfevents.enums.GameStatus
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PaintballTest {
    /** A 20 s game of four, past the spawn invincibility: PbAnn and PbBob fill red (join order), PbCid and PbDan blue. */
    private fun start() {
        Harness.reset()
        Harness.run("event create paintball pbt")
        val file = File(Harness.data, "games/pbt.yml")
        // The whole time line is rewritten, so the game lasts 20 s. The 4 s wait here plus the
        // later 17 s make 21 s, which passes that limit.
        file.writeText(file.readText().replace(Regex("(?m)^time: .*$"), "time: 20"))
        Harness.run("event reload", "event start pbt", "join PbAdm op")
        for (p in listOf("PbAnn", "PbBob", "PbCid", "PbDan")) Harness.run("join $p", "as $p /event", "hold $p 0")
        Harness.run("as PbAdm /event forcestart", "wait 4")
    }

    /**
     * Returns the one line that starts with "score ", e.g. "score 1:0" for red 1 and blue 0. The -
     * runs the placeholders without a player.
     */
    private fun scores() = Harness.run("papi - score %surfevents_red_score%:%surfevents_blue_score%").first { it.startsWith("score ") }

    @Test
    fun enemyHitScoresAndRespawnsInvincibleOrTeamMateHitDoesNotAndTheTimeGivesTheLeadingTeamTheGame() {
        start()
        // The enemy hit is announced to others and sends PbCid to 20, 64, 0.
        val enemy = Harness.run("tp PbCid 5 64 5", "interact PbAnn right", "hit PbAnn PbCid", "status PbCid")
        assertTrue(enemy.has("[PbDan] PbAnn hit PbCid!") && enemy.has("location: world 20.00 64.00 0.00"), enemy.toString())
        assertEquals("score 1:0", scores())
        // PbBob hits PbCid right after its respawn, and PbCid hits its team mate PbDan. Neither
        // hit scores, and PbDan stays at 3, 64, 3.
        val noScore = Harness.run("interact PbBob right", "hit PbBob PbCid", "tp PbDan 3 64 3", "interact PbCid right", "hit PbCid PbDan", "status PbDan")
        assertFalse(noScore.has("hit PbCid!") || noScore.has("hit PbDan!"), "a hit on an invincible player or a team mate counts")
        assertTrue(noScore.has("location: world 3.00 64.00 3.00"))
        assertEquals("score 1:0", scores())
        // Seventeen more seconds pass the 20 s limit with red leading 1:0, so both red players
        // win.
        val end = Harness.run("wait 17")
        assertTrue(end.has("PbAnn won the event!") && end.has("PbBob won the event!") && !end.has("PbCid won"), end.toString())
    }

    @Test
    fun tiedTeamsPlayOnAndTheNextHitWins() {
        start()
        // One hit each way makes 1:1.
        Harness.run("interact PbAnn right", "hit PbAnn PbCid", "interact PbDan right", "hit PbDan PbBob")
        assertEquals("score 1:1", scores())
        assertTrue(Harness.run("wait 17").has("[PbAnn] The teams are tied! The next hit wins the game."))
        // The tie keeps the game running. The next enemy hit, PbCid on PbAnn, ends it with both
        // blue players as winners.
        assertEquals("pbt", SurfEvents.instance.currentMinigame?.gameName)
        val end = Harness.run("interact PbCid right", "hit PbCid PbAnn")
        assertTrue(end.has("PbCid won the event!") && end.has("PbDan won the event!") && !end.has("PbAnn won"), end.toString())
    }

    @Test
    fun bluePickersLeftAloneStillStart() {
        Harness.reset()
        Harness.run("event create paintball pbt", "event reload", "event start pbt", "join PbAdm op")
        for (p in listOf("PbAnn", "PbBob", "PbCid", "PbDan")) Harness.run("join $p", "as $p /event")
        // PbCid and PbDan right-click holding slot 5, then PbAnn and PbBob leave. Only those two
        // remain when the op forces the start.
        Harness.run("hold PbCid 5", "interact PbCid right", "hold PbDan 5", "interact PbDan right", "as PbAnn /event leave", "as PbBob /event leave")
        val out = Harness.run("as PbAdm /event forcestart")
        assertFalse(out.has("An internal error occurred"), out.toString())
        assertEquals(GameStatus.RUNNING, SurfEvents.instance.currentMinigame?.gameStatus)
    }
}
