/*
 * Drives the inventory menus and chat prompts as an op player would, checking both the printed
 * lines and the YAML written to disk. Clicks are by slot number and chat answers are sent as
 * lines. game() and the config lambda reload files from disk on each call, so assertions see what
 * was saved. Because config menus are built off the main thread, until keeps ticking until the
 * expected title appears.
 */
package me.elmemex.surfevents

import java.io.File
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MenusTest {
    /** Runs the lines, then ticks until [text] shows (the config menus are built on other threads). */
    private fun until(text: String, vararg lines: String): List<String> {
        val out = Harness.run(*lines).toMutableList()
        // Up to 100 polls, each with a 20 ms sleep and a tick. It returns what was gathered even
        // if the text never shows, leaving the failure to the caller's assertion.
        repeat(100) { if (!out.has(text)) { Thread.sleep(20); out += Harness.run("tick 1") } }
        return out
    }

    private fun game() = YamlConfiguration.loadConfiguration(File(Harness.data, "games/menupk.yml"))

    /** /event edit: a string, a number (a wrong one refused first) and a list with a removal, each saved to the file. */
    @Test
    fun editsGameFileByChat() {
        Harness.reset()
        Harness.run("join MenuAdmin op", "as MenuAdmin /event create parkour menupk", "as MenuAdmin /event reload", "wait 1")
        assertTrue(Harness.run("as MenuAdmin /event edit menunone").has("GameFile not found"))
        // The two clicks lead to the join-message prompt, which the next chat line answers. The
        // file keeps the & code, while the inventory shows the text without it.
        Harness.run("as MenuAdmin /event edit menupk", "click MenuAdmin 1", "click MenuAdmin 1")
        val menu = Harness.run("as MenuAdmin &aMenu hello", "inv MenuAdmin")
        assertTrue(menu.has("Value updated!") && menu.has("\"join-message\"") && menu.has("Menu hello"))
        assertEquals("&aMenu hello", game().getString("join-message"))

        // Slot 2 edits announce-message as a list: "line b" is added, /surfedition remove 0 drops
        // the first entry, and done saves. Only "line b" is left.
        Harness.run("click MenuAdmin 2", "as MenuAdmin line b", "as MenuAdmin /surfedition remove 0", "as MenuAdmin done")
        assertEquals(listOf("line b"), game().getStringList("announce-message"))

        Harness.run("click MenuAdmin 53", "click MenuAdmin 6", "click MenuAdmin 1")
        // 1e3 is refused as non-numerical, so the stored value stays 8.
        assertTrue(Harness.run("as MenuAdmin 1e3").has("This value must be numerical"))
        assertEquals(8, game().getInt("announcements"))
        // While the number prompt is open, starting another edit is refused.
        assertTrue(Harness.run("as MenuAdmin /event edit menupk").has("while editing another value"))
        Harness.run("as MenuAdmin 12")
        assertEquals(12, game().getInt("announcements"))
        // The loaded configFiles entry is updated as well as the file.
        assertEquals(12, SurfEvents.instance.configFiles["menupk"]!!.getInt("announcements"))
        Harness.run("close MenuAdmin")
    }

    /** /event menu, List Events: clicks in the player's own inventory are cancelled, and an item with no event does nothing. */
    @Test
    fun eventListIgnoresItemsThatAreNoEvent() {
        Harness.reset()
        until("inventory: Events - Page 1", "join MenuList op", "give MenuList DIRT", "as MenuList /event menu", "click MenuList 1")
        // The shift-click at 81 is on the dirt in the player's own inventory and is cancelled.
        assertTrue(Harness.run("click MenuList 81 shift").has("(DIRT x1): cancelled"))
        // Puts plain dirt straight into the top inventory at 44, so the click meets an item tied
        // to no event. The test only needs no exception.
        Harness.server.player("MenuList").openInventory.topInventory.setItem(44, ItemStack(Material.DIRT))
        val out = Harness.run("click MenuList 44")
        assertFalse(out.has("Exception"), out.toString())
        Harness.run("close MenuList")
    }

    /** /event menu, Edit Config.yml: a number saved to config.yml; firework locations by add/done, then the section reopens. */
    @Test
    fun editsConfigFromMainMenu() {
        Harness.reset()
        until("inventory: Edit config.yml", "join MenuOp op", "as MenuOp /event menu", "click MenuOp 3")
        // Slot 7 opens the log-system section, whose first entry takes a number.
        until("inventory: Modifying config log-system", "click MenuOp 7")
        Harness.run("click MenuOp 1")
        assertTrue(Harness.run("as MenuOp x").has("This value must be numerical"))
        // A valid 3 is accepted, and the section reopens, which until waits for.
        until("inventory: Modifying config log-system", "as MenuOp 3")
        val config = { YamlConfiguration.loadConfiguration(File(Harness.data, "config.yml")) }
        assertEquals(3, config().getInt("log-system.delete-after"))

        until("inventory: Edit config.yml", "click MenuOp 53")
        until("inventory: Modifying config finishing-phase", "click MenuOp 6")
        // Slot 8 starts firework-location input, and add records the player at 4.5, 65, 4.5.
        Harness.run("click MenuOp 8", "tp MenuOp 4.5 65 4.5", "as MenuOp add")
        val back = until("inventory: Modifying config", "as MenuOp done") + Harness.run("inv MenuOp")
        // The menu shows x and z as 4.0 although the player stood at 4.5. The saved string appends
        // yaw and pitch as 0.0.
        assertTrue(back.has("open: \"Modifying config finishing-phase\"") && back.has("- world,4.0,65.0,4.0"))
        assertEquals(listOf("world,4.0,65.0,4.0,0.0,0.0"), config().getStringList("finishing-phase.firework-locations"))
        Harness.run("close MenuOp")
    }
}
