/*
 * Checks the game-file commands: create in its valid, duplicate, unknown-type, nameless and bare
 * forms; reload; start with an unknown name and a known one; and a start refused when the file
 * lacks a key.
 */
package me.elmemex.surfevents

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GameFilesTest {
    @Test
    fun createReloadAndStart() {
        Harness.reset()
        // Five create lines in one run, each expected to print a different outcome.
        val created = Harness.run("event create parkour gfpk", "event create parkour gfpk", "event create foo gfx", "event create parkour", "event create")
        assertTrue(created.has("Created event") && created.has("Another event has this name") && created.has("Invalid event type")
                && created.has("You need to input a name for the event") && created.has("Wrong command usage"))
        assertTrue(File(Harness.data, "games/gfpk.yml").readText().contains("event-type: parkour"))
        assertTrue(Harness.run("event reload").has("Configs Reloaded"))
        assertTrue(Harness.run("event start gfnone").has("Invalid event name gfnone"))
        // A player joined before the start is told of it in chat.
        assertTrue(Harness.run("join GfSteve", "event start gfpk").has("[GfSteve] [Surf Events] A Parkour event is starting!"))
        assertEquals("gfpk", SurfEvents.instance.currentMinigame?.gameName)
        Harness.reset()
    }

    @Test
    fun gameFileMissingAKeyDoesNotStart() {
        Harness.reset()
        Harness.run("event create sumo gfsumo")
        val file = File(Harness.data, "games/gfsumo.yml")
        // Blanks the whole join-message line, so the key is absent after reload.
        file.writeText(file.readText().replace(Regex("(?m)^join-message:.*$"), ""))
        val out = Harness.run("event reload", "event start gfsumo")
        assertTrue(out.has("missing the value join-message"), out.toString())
        // The refused start leaves no current game.
        assertEquals(null, SurfEvents.instance.currentMinigame)
    }
}
