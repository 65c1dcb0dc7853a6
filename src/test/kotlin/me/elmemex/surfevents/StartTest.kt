/*
 * Checks that the plugin starts up under the harness. The startup log reports both hooks and seven
 * cached minigame constructors, and the config file and data folders exist. An op then gets
 * replies from /surfevents and /event.
 */
package me.elmemex.surfevents

import java.io.File
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    @Test
    fun enablesAndAnswersCommands() {
        val out = Harness.lines.toList()
        assertTrue(out.has("Vault hooked!") && out.has("PlaceholderAPI hooked!") && out.has("Cached 7 minigame constructors"))
        assertTrue(File(Harness.data, "config.yml").isFile && File(Harness.data, "games").isDirectory && File(Harness.data, "data/wins").isDirectory)
        val replies = Harness.run("join Steve op", "as Steve /surfevents", "as Steve /event")
        assertTrue(replies.has("[Steve]") && replies.has(SurfEvents.instance.config.getString("no-event-running-message")!!.replace(Regex("&."), "")))
    }
}
