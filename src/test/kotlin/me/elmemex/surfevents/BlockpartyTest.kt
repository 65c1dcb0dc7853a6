/*
 * Drives blockparty events end to end through console lines and checks the world, the hotbar and
 * the printed lines. Each test calls start, which resets any running event, creates the game file,
 * patches keys in it by regex, reloads and starts, then joins three players and forces the start.
 * The first name in the list is made op and issues the force start. Floor checks read the blocks
 * at y 64 over the square 0..20 in x and z.
 */
package me.elmemex.surfevents

import java.io.File
import org.bukkit.Bukkit
import org.bukkit.Material
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BlockpartyTest {
    private val world get() = Bukkit.getWorld("world")!!

    /** Creates the event (with its game file edited), three players join and it is forced to start. */
    private fun start(name: String, p: List<String>, vararg edits: Pair<String, String>): List<String> {
        Harness.reset()
        Harness.run("join ${p[0]} op", "join ${p[1]}", "join ${p[2]}", "event create blockparty $name")
        val file = File(Harness.data, "games/$name.yml")
        // Each edit replaces a line that begins with the key and a colon-space. The key goes into
        // the regex as written, so it may span lines, as the bpfar edit does to reach corner2's
        // nested x.
        edits.forEach { (k, v) -> file.writeText(file.readText().replace(Regex("(?m)^$k: .*$"), "$k: $v")) }
        // Every player joins with a plain /event after a one-second wait. The returned output runs
        // from the reload onward, so a configuration error printed at start is in it.
        return Harness.run("event reload", "event start $name", "wait 1", *p.map { "as $it /event" }.toTypedArray(), "as ${p[0]} /event forcestart")
    }

    @Test
    fun roundEliminatesThePlayerOnTheWrongColour() {
        start("bpround", listOf("bp1", "bp2", "bp3"))
        // Countdown, safe interval, then the round's colour fills the hotbar.
        Harness.run("wait 12")
        // Slot 0 of the first player's hotbar holds the round's colour, which must be a wool type.
        val colour = Bukkit.getPlayer("bp1")!!.inventory.getItem(0)!!.type
        assertTrue(colour.name.endsWith("_WOOL"))
        // There are 21 by 21 floor cells, 441 pairs from (0,0) to (20,20).
        val floor = (0..20).flatMap { x -> (0..20).map { z -> x to z } }
        fun type(b: Pair<Int, Int>) = world.getBlockAt(b.first, 64, b.second).type
        val good = floor.first { type(it) == colour }
        val bad = floor.first { type(it) != colour }
        Harness.run("tp bp1 ${good.first} 65 ${good.second}", "tp bp2 ${bad.first} 65 ${bad.second}", "wait 5")
        // After five more seconds, every cell not of the round's colour has turned to air. The bad
        // cell is therefore air, and the good one kept its wool.
        assertTrue(floor.all { type(it) == colour || type(it) == Material.AIR } && type(good) == colour && type(bad) == Material.AIR)
        // Dropping bp2 to y 63, below the floor, is what eliminates it.
        val out = Harness.run("tp bp2 ${bad.first} 63 ${bad.second}", "wait 1")
        assertTrue(out.has("bp2 was eliminated.") && !out.has("bp1 was eliminated."))
    }

    @Test
    fun schematicGameToItsWinner() {
        File(Harness.data, "data/bpwin/schematics").apply { mkdirs() }.resolve("floor.schem").writeText(
            (0..20).flatMap { x -> (0..20).map { z -> "$x -1 $z ${if ((x + z) % 2 == 0) "RED_WOOL" else "BLUE_WOOL"}" } }.joinToString("\n"))
        start("bpwin", listOf("bw1", "bw2", "bw3"), "use-schematics" to "true")
        // The schematic is pasted at the entrance for the round's floor.
        Harness.run("wait 12")
        // At (0,0) x+z is 0, which is even, so the block is red. At (1,0) it is 1, which is odd,
        // so the block is blue. The pasted floor therefore follows the written checkerboard.
        assertEquals(listOf(Material.RED_WOOL, Material.BLUE_WOOL), listOf(world.getBlockAt(0, 64, 0).type, world.getBlockAt(1, 64, 0).type))
        // Two of the three drop below the floor at once. bw1 is left alone, and ten seconds later
        // it is expected to win.
        assertTrue(Harness.run("tp bw2 3 63 3", "tp bw3 4 63 4", "wait 1").let { it.has("bw2 was eliminated.") && it.has("bw3 was eliminated.") })
        assertTrue(Harness.run("wait 10").has("bw1 won the event!"))
        assertNull(SurfEvents.instance.currentMinigame)
        // Every round task stopped with the game: the floor stays as the last round left it.
        val left = (0..20).map { world.getBlockAt(it, 64, 0).type }
        Harness.run("wait 15")
        assertEquals(left, (0..20).map { world.getBlockAt(it, 64, 0).type })
        // Corners over 200 blocks apart: not announced, with the reason in the log.
        start("bpfar", listOf("bf1", "bf2", "bf3"), "corner2:\n  world: world\n  x" to "250").let {
            // The refusal reaches the op in chat, and bf1's /event is answered as if no event ran.
            assertTrue(it.has("This game has some issues on its configuration.") && it.has("[bf1] [Surf Events] There is no event running."))
        }
        assertFalse(SurfEvents.instance.currentMinigame != null)
    }
}
