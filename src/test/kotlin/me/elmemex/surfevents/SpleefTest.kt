package me.elmemex.surfevents

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpleefTest {
    /** A spleef event whose snow floor at y 60 (with one stair) is saved to map.json. */
    private fun arena(name: String, admin: String, vararg edits: Pair<String, String>): List<String> {
        Harness.reset()
        Harness.run("join $admin op", "event create spleef $name")
        val file = File(Harness.data, "games/$name.yml")
        // Each edit rewrites a whole top-level "key: value" line. The key is used as regex text,
        // and a key that isn't in the file changes nothing.
        edits.forEach { (k, v) -> file.writeText(file.readText().replace(Regex("(?m)^$k: .*$"), "$k: $v")) }
        // The reload runs first so the edited file is read before the map is set up. Then y 60 to
        // 64 is cleared before the snow layer goes in.
        return Harness.run("event reload", "fill 0 60 0 30 64 30 air", "fill 0 60 0 30 60 30 snow_block",
            "setblock 3 60 3 oak_sign[rotation=4]", "as $admin /spleef $name setupmap confirm", "tick 3")
    }

    @Test
    fun mapSaveAndRestoreRoundTrip() {
        assertTrue(arena("spmap", "spAdmin").has("[spAdmin] Map successfully saved!"))
        assertTrue(File(Harness.data, "data/spmap/map.json").readText().contains("\"world,3,60,3\":\"minecraft:oak_sign["))
        // Wipe the saved floor and add a stone that the saved map never had.
        Harness.run("fill 0 60 0 30 60 30 air", "setblock 5 61 5 stone")
        assertTrue(Harness.run("as spAdmin /spleef spmap restoremap").has("Are you sure"))
        assertTrue(Harness.run("as spAdmin /spleef spmap restoremap confirm", "tick 3").has("[spAdmin] Map restoration successfully done."))
        val blocks = Harness.run("block 0 60 0", "block 30 60 30", "block 3 60 3", "block 5 61 5").filter { it.startsWith("block world") }
        assertTrue(blocks[0].endsWith("SNOW_BLOCK minecraft:snow_block") && blocks[1].endsWith("SNOW_BLOCK minecraft:snow_block"))
        // The stone at y 61 lies outside the saved layer, so the restore leaves it in place.
        assertTrue(blocks[2].contains("oak_sign[rotation=4]") && blocks[3].contains("STONE"), blocks.toString())
        // An empty map.json fails the restore without holding back the next one.
        File(Harness.data, "data/spmap/map.json").writeText("")
        val failed = Harness.run("as spAdmin /spleef spmap restoremap confirm", "tick 3", "as spAdmin /spleef spmap restoremap confirm", "tick 3")
        assertFalse(failed.has("another one is happening"), failed.toString())
        // No map.json: the event is not announced and the log line says why.
        File(Harness.data, "data/spmap/map.json").delete()
        assertTrue(Harness.run("event start spmap").has("Json map file not found for this event."))
        assertNull(SurfEvents.instance.currentMinigame)
    }

    @Test
    fun gameToItsWinner() {
        arena("spgame", "spA", "give-bow" to "true")
        Harness.run("join spB", "join spC", "event start spgame", "as spA /event", "as spB /event", "as spC /event", "as spA /event forcestart")
        // After the 7 s wait, spA has lost one heart (18 of 20 health).
        assertTrue(Harness.run("inv spA").has("0: BOW x1") && Harness.run("wait 7", "status spA").has("health: 18.00/20.00"))
        // A left click on a snow block breaks it and gives a heart back; spB then falls below height.
        assertTrue(Harness.run("interact spB left 5 60 5", "block 5 60 5", "status spB").let { it.has("AIR minecraft:air") && it.has("health: 20.00") })
        // y 54 is below the floor at y 60.
        assertTrue(Harness.run("tp spB 5 54 5", "wait 1").has("spB was eliminated."))
        // An arrow on the floor clears the 3x3 area on that layer.
        Harness.run("hold spA 0", "hit spA 10 60 10")
        // 9 and 11 are the corners of the 3x3 around 10; 12 is just outside it.
        assertEquals(listOf(true, true, false), listOf("9 60 9", "11 60 11", "12 60 12").map { Harness.run("block $it").has("AIR") })
        // spC's health runs out first (spA got a heart back), and spA is the last one standing.
        val end = Harness.run("wait 40", "tick 5")
        assertTrue(end.has("spC was eliminated.") && end.has("spA won the event!") && !end.has("spA was eliminated."))
        assertNull(SurfEvents.instance.currentMinigame)
        // The map is back block for block.
        assertFalse(listOf("5 60 5", "9 60 9", "10 60 10", "11 60 11").any { Harness.run("block $it").has("AIR") })
        assertTrue(Harness.run("block 3 60 3").has("rotation=4"))
    }
}
