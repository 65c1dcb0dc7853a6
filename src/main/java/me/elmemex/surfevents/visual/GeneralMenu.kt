/*
 * Drives a chest-menu admin interface and a chat-driven editor for config.yml. Clicks are routed
 * by reading each open menu's title. In the config editor, each item carries a persistent "type"
 * tag that sectionInventory derives from the current value's runtime type. handleSectionClick
 * turns that tag into an EditingSessionManager session, and checkChat then consumes the admin's
 * next chat lines, writes and saves the config, and reopens the section stored in currentSection
 * through returnToCurrentSession. Menus are built inside CompletableFuture.supplyAsync and opened
 * through a scheduler task on the server thread, while statsPage holds each player's page index
 * for getSortedPlayers.
 */
package me.elmemex.surfevents.visual

import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.SurfEvents.Companion.instance
import me.elmemex.surfevents.data.EditorData
import me.elmemex.surfevents.events.custom.FireworkLocationsEvents
import me.elmemex.surfevents.utils.DataUtils
import me.elmemex.surfevents.utils.EditingSessionManager
import me.elmemex.surfevents.utils.FileUtils.translateColorsLegacy
import me.elmemex.surfevents.utils.Functions
import me.elmemex.surfevents.utils.ItemBuilder
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.persistence.PersistentDataType

class GeneralMenu {

    /**
     * Both event handlers live on the companion, so the companion itself is the registered
     * listener. They reach the per-instance maps and builders through SurfEvents.generalMenu.
     */
    companion object : Listener {
        @EventHandler
        fun checkChat(e: AsyncPlayerChatEvent) {
            // Chat from a player in a session is cancelled, so the typed value is never broadcast.
            // Chat from anyone else passes through untouched.
            if (EditingSessionManager.isInSession(e.player)) {
                e.isCancelled = true
                val data = EditingSessionManager.getSessionData(e.player)
                // Drops a leading two-character legacy colour code, so "§aHello" becomes "Hello".
                // Only the first code is removed.
                val message = if (e.message.startsWith("§")) e.message.substring(2) else e.message
                // Only sessions opened by this editor carry "config". A null session or another
                // owner skips every branch, although the chat line is still cancelled. The
                // "boolean" type never reaches here because handleBooleanClick toggles the value
                // immediately.
                if (data?.config == "config") {
                    when (data.type) {
                        "string" -> {
                            when (message) {
                                "cancel" -> {
                                    EditingSessionManager.removeSession(e.player)
                                    VisualUtils.sendMinimessage("<red>Edition canceled", e.player)
                                    SurfEvents.generalMenu.returnToCurrentSession(e.player)
                                }

                                else -> {
                                    val config = SurfEvents.instance.config
                                    // data.value is the full config path built in clickEvent, for
                                    // example "log-system.<key>" or a top-level key. Any text
                                    // other than "cancel", including an empty message, is stored
                                    // verbatim.
                                    config.set(data.value, message)
                                    SurfEvents.instance.saveConfig()
                                    VisualUtils.sendMinimessage("<green>Value updated!", e.player)
                                    EditingSessionManager.removeSession(e.player)
                                }
                            }
                            // Reopens the section menu the admin came from after the branch above,
                            // so the updated lore is visible.
                            SurfEvents.generalMenu.returnToCurrentSession(e.player)
                        }

                        "number" -> {
                            when (message) {
                                "cancel" -> {
                                    EditingSessionManager.removeSession(e.player)
                                    VisualUtils.sendMinimessage("<red>Edition canceled", e.player)
                                    SurfEvents.generalMenu.returnToCurrentSession(e.player)
                                }

                                else -> {
                                    // Accepts plain integers and decimals written with a dot. For
                                    // example, "5" is stored as Int 5 and "2.5" as Double 2.5.
                                    // Input such as "abc", "1e3" or "3000000000" (beyond Int
                                    // range, no dot) fails both tests, and the session stays open
                                    // so the admin can try again.
                                    if (message.toIntOrNull() != null || (message.contains(".") && message.toDoubleOrNull() != null)) {
                                        val config = SurfEvents.instance.config
                                        if (message.contains(".")) {
                                            config.set(data.value, message.toDouble())
                                            SurfEvents.instance.saveConfig()
                                        } else {
                                            config.set(data.value, message.toInt())
                                            SurfEvents.instance.config.set(data.value, message.toInt())
                                        }
                                        SurfEvents.instance.saveConfig()
                                        VisualUtils.sendMinimessage("<green>Value updated!", e.player)
                                        // returnToCurrentSession only schedules the reopen for a
                                        // later server tick, so removing the session on the next
                                        // line still happens before the menu appears.
                                        SurfEvents.generalMenu.returnToCurrentSession(e.player)
                                        EditingSessionManager.removeSession(e.player)
                                    } else {
                                        VisualUtils.sendMinimessage("<red>This value must be numerical", e.player)
                                    }
                                }
                            }
                        }

                        "list" -> {
                            // Every accepted message is added to this list of the session's data.
                            // Nothing reaches config.yml until "done" writes the whole list to the
                            // path.
                            val finalList = data.stringList
                            when (message) {
                                "done" -> {
                                    val config = SurfEvents.instance.config
                                    config.set(data.value, finalList)
                                    SurfEvents.instance.saveConfig()
                                    VisualUtils.sendMinimessage("<green>Value updated!", e.player)
                                    // The schedule list is edited straight from the config
                                    // editor's root menu, which never sets currentSection. So it
                                    // returns to that root menu instead, and the schedule is
                                    // re-parsed off the server thread so the new entries take
                                    // effect.
                                    if (data.value == "schedule") {
                                        CompletableFuture.runAsync { DataUtils.parseSchedule() }
                                        EditingSessionManager.removeSession(e.player)
                                        // mainInventory builds on the async pool, so opening the
                                        // result is handed back to the server thread.
                                        SurfEvents.generalMenu.mainInventory().thenAccept { mainInv ->
                                            Bukkit.getScheduler().runTask(
                                                SurfEvents.instance,
                                                Runnable {
                                                    e.player.openInventory(mainInv)
                                                })
                                        }
                                        // Returning here keeps "done" from falling through to the
                                        // add-value code below.
                                        return
                                    }
                                    EditingSessionManager.removeSession(e.player)
                                    SurfEvents.generalMenu.returnToCurrentSession(e.player)
                                    return
                                }

                                "cancel" -> {
                                    // Cancel leaves config.yml untouched. The schedule is still
                                    // re-parsed and the root menu reopened, mirroring the "done"
                                    // path.
                                    if (data.value == "schedule") {
                                        CompletableFuture.runAsync { DataUtils.parseSchedule() }
                                        EditingSessionManager.removeSession(e.player)
                                        SurfEvents.generalMenu.mainInventory().thenAccept { mainInv ->
                                            Bukkit.getScheduler().runTask(
                                                SurfEvents.instance,
                                                Runnable {
                                                    e.player.openInventory(mainInv)
                                                })
                                        }
                                    } else {
                                        EditingSessionManager.removeSession(e.player)
                                        SurfEvents.generalMenu.returnToCurrentSession(e.player)
                                    }
                                    VisualUtils.sendMinimessage("<red>Edition canceled", e.player)
                                    return
                                }

                                "clear" -> {
                                    // Only the pending list is emptied. The stored value changes
                                    // only if the admin later types "done".
                                    finalList.clear()
                                    VisualUtils.sendMinimessage(
                                        "<green>- String list cleared! \n<yellow>Add new values if you want.\n" +
                                                "<yellow>Type <white>done <yellow>on chat when you finish. \n" +
                                                "<yellow>Type <red>cancel <yellow>in chat to cancel the setup.\n" +
                                                "<yellow>Type <dark_red>clear <yellow>to clear all the values\n" +
                                                "<aqua>The current values are:", e.player
                                    )
                                    // Returns so that "clear" is not itself added as an entry.
                                    return
                                }
                            }
                            // Any message other than the three keywords becomes a new entry, which
                            // means an entry can never be exactly "done", "cancel" or "clear".
                            finalList.add(message)
                            VisualUtils.sendMinimessage(
                                "<green>- New value added! \n<yellow>Keep adding more values if you want.\n" +
                                        "<yellow>Type <white>done <yellow>on chat when you finish. \n" +
                                        "<yellow>Type <red>cancel <yellow>in chat to cancel the setup.\n" +
                                        "<yellow>Type <dark_red>clear <yellow>to clear all the values\n" +
                                        "<aqua>The current values are:", e.player
                            )
                            // Re-lists the pending entries, each with a clickable [-] that runs
                            // /surfedition remove with its 0-based index. For example, the third
                            // entry links to "remove 2".
                            finalList.forEachIndexed { index, string ->
                                VisualUtils.sendMinimessage(
                                    "<click:run_command:'/surfedition remove $index'><red>" +
                                            "<hover:show_text:'<red>Click to Remove'>[-]</hover></red> </click>", e.player
                                )
                                VisualUtils.sendComponent(string, e.player)
                            }
                        }

                        "location-player" -> {
                            when (message) {
                                "cancel" -> {
                                    EditingSessionManager.removeSession(e.player)
                                    VisualUtils.sendMinimessage("<red>Edition canceled", e.player)
                                    SurfEvents.generalMenu.returnToCurrentSession(e.player)
                                }

                                "done" -> {
                                    val loc = e.player.location
                                    val config = SurfEvents.instance.config
                                    // The entrance is stored as one string built by
                                    // Functions.locationToString. That is why sectionInventory
                                    // tags it "string" and handleSectionClick redirects it to
                                    // location editing. Every other player location becomes a
                                    // section of world, x, y, z, yaw and pitch.
                                    if (data.value == "finishing-phase.entrance") {
                                        config.set("finishing-phase.entrance", Functions.locationToString(loc))
                                    } else {
                                        config.set("${data.value}.world", loc.world!!.name)
                                        config.set("${data.value}.x", loc.x)
                                        config.set("${data.value}.y", loc.y)
                                        config.set("${data.value}.z", loc.z)
                                        config.set("${data.value}.yaw", loc.yaw)
                                        config.set("${data.value}.pitch", loc.pitch)
                                    }
                                    SurfEvents.instance.saveConfig()
                                    SurfEvents.generalMenu.returnToCurrentSession(e.player)
                                    VisualUtils.sendMinimessage("<green>Value updated!", e.player)
                                    EditingSessionManager.removeSession(e.player)
                                }

                                else -> {
                                    // Any text other than "done" or "cancel" only repeats the
                                    // instructions, and the session remains open.
                                    VisualUtils.sendMinimessage(
                                        "<aqua>- Location Setup: \n" +
                                                "<yellow>Go to the desired location to change this new location and type <white>done <yellow>on chat. \n" +
                                                "<yellow>Type <red>cancel <yellow>in chat to cancel the setup.", e.player
                                    )
                                }
                            }
                        }

                        "location-block" -> {
                            when (message) {
                                "cancel" -> {
                                    EditingSessionManager.removeSession(e.player)
                                    VisualUtils.sendMinimessage("<red>Edition canceled", e.player)
                                    SurfEvents.generalMenu.returnToCurrentSession(e.player)
                                }

                                "done" -> {
                                    val loc = e.player.location
                                    val config = SurfEvents.instance.config
                                    // Block locations store the world and the integer block
                                    // coordinates without yaw or pitch. Because of this,
                                    // sectionInventory classifies the section as "location-block"
                                    // again on the next visit.
                                    config.set("${data.value}.world", loc.world!!.name)
                                    config.set("${data.value}.x", loc.blockX)
                                    config.set("${data.value}.y", loc.blockY)
                                    config.set("${data.value}.z", loc.blockZ)
                                    SurfEvents.instance.saveConfig()
                                    SurfEvents.generalMenu.returnToCurrentSession(e.player)
                                    VisualUtils.sendMinimessage("<green>Value updated!", e.player)
                                    EditingSessionManager.removeSession(e.player)
                                }

                                else -> {
                                    VisualUtils.sendMinimessage(
                                        "<aqua>- Location Setup: \n" +
                                                "<yellow>Go to the desired location to change this new location and type <white>done <yellow>on chat. \n" +
                                                "<yellow>Type <red>cancel <yellow>in chat to cancel the setup.", e.player
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        @EventHandler
        fun clickEvent(e: InventoryClickEvent) {
            // Only clicks inside a chest-type inventory are examined, which covers the menus built
            // here with Bukkit.createInventory. Clicks in the player's own inventory section are
            // neither routed nor cancelled.
            if (e.clickedInventory?.type == InventoryType.CHEST) {
                val player = e.whoClicked as? Player
                // Non-admin clicks are ignored entirely, including the cancellation of item
                // movement.
                if (player != null && Functions.isAdmin(player)) {
                    val inventoryTitle = try {
                        val viewClass = e.view.javaClass
                        // getDeclaredMethod searches only the view's concrete runtime class, so
                        // that class must declare getTitle itself. Otherwise the catch prints the
                        // stack trace, the title is null, and the click is ignored.
                        val getTitleMethod = viewClass.getDeclaredMethod("getTitle")
                        getTitleMethod.isAccessible = true
                        getTitleMethod.invoke(e.view) as? String
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (inventoryTitle != null) {
                        val item = e.currentItem?.type
                        // Cancelling keeps the menu icons from being taken. The four materials
                        // match the items placed by build().
                        if (inventoryTitle == "SurfEvents Main Menu") {
                            e.isCancelled = true
                            when (item) {
                                Material.GREEN_BANNER -> {
                                    player.closeInventory()
                                    VisualUtils.sendMinimessage(
                                        "<gold>Creating new Events:\n" +
                                                "<bold><white>•</bold> <aqua>To create a new event, you must use the following command:\n" +
                                                "<red>- /event create <type> <name>.\n" +
                                                "<bold><white>•</bold> <aqua>Replace <red><type> <aqua> " +
                                                "with one of the event types and <white><name> <aqua> with your desired name.", player
                                    )
                                }

                                Material.BOOK -> {
                                    player.closeInventory()
                                    // eventList may be null, in which case the menu closes and
                                    // nothing else opens.
                                    SurfEvents.instance.eventList?.openConfigInventory(player)
                                }

                                Material.REDSTONE -> {
                                    VisualUtils.sendMinimessage("<green> Loading Players stats, wait a little bit...", player)
                                    // The stats menu is built off the server thread, so only
                                    // opening it is scheduled back onto the server thread. The
                                    // main menu stays open until then.
                                    SurfEvents.generalMenu.getSortedPlayers(player).thenAccept { inventory ->
                                        Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable { player.openInventory(inventory) })
                                    }
                                }

                                Material.CHAIN_COMMAND_BLOCK -> {
                                    player.closeInventory()
                                    SurfEvents.generalMenu.mainInventory().thenAccept {
                                        Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable { player.openInventory(it) })
                                    }
                                }

                                else -> {}
                            }
                        } else if (inventoryTitle.startsWith("SurfEvents Player Stats Menu Page ")) {
                            e.isCancelled = true
                            if (item == Material.ARROW) {
                                val statsPage = SurfEvents.generalMenu.statsPage
                                // "Previous Page" is matched by exact display name, and any other
                                // arrow counts as next. Previous is ignored on page 0. Next can
                                // move past the last page, and getSortedPlayers then steps the
                                // index back.
                                if (e.currentItem?.itemMeta?.displayName == "Previous Page") {
                                    if ((statsPage[player] ?: 0) > 0) {
                                        player.closeInventory()
                                        statsPage[player] = (statsPage[player] ?: 0) - 1
                                        SurfEvents.generalMenu.getSortedPlayers(player).thenAccept {
                                            Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable { player.openInventory(it) })
                                        }
                                    }
                                } else {
                                    player.closeInventory()
                                    statsPage[player] = (statsPage[player] ?: 0) + 1
                                    SurfEvents.generalMenu.getSortedPlayers(player).thenAccept {
                                        Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable { player.openInventory(it) })
                                    }
                                }
                            }
                        } else if (inventoryTitle == "Edit config.yml") {
                            e.isCancelled = true
                            if (item != Material.AIR && item != null) {
                                // The tag set by mainInventory names a section of the bundled
                                // edition template. For example, "messages" opens "Modifying
                                // config messages". An untagged item falls back to "locations".
                                val type =
                                    e.currentItem?.itemMeta?.persistentDataContainer?.get(NamespacedKey(instance, "type"), PersistentDataType.STRING)
                                        ?: "locations"
                                // The schedule is a single list, so it skips the section menu and
                                // starts a list session directly.
                                if (type == "schedule") {
                                    SurfEvents.generalMenu.handleListClick(player, "schedule")
                                } else {
                                    SurfEvents.generalMenu.sectionInventory(type).thenAccept { inventory ->
                                        Bukkit.getScheduler().runTask(instance, Runnable { player.openInventory(inventory) })
                                    }
                                }
                            }
                        } else if (inventoryTitle.startsWith("Modifying config")) {
                            e.isCancelled = true
                            if (item != Material.AIR && item != null && item != Material.ARROW) {
                                val displayName = e.currentItem?.itemMeta?.displayName
                                // Relies on the display name being the key that sectionInventory
                                // put on the item. Keys under log-system and finishing-phase live
                                // nested in config.yml, so they get the section prefix. Keys of
                                // every other template section are top-level config paths and are
                                // used as they are.
                                val value = if (inventoryTitle.endsWith("log-system")) {
                                    "log-system.${displayName}"
                                } else if (inventoryTitle.endsWith("finishing-phase")) {
                                    "finishing-phase.${displayName}"
                                } else {
                                    displayName.toString()
                                }
                                // An item without a tag is edited as a string.
                                val type = e.currentItem?.itemMeta?.persistentDataContainer?.get(NamespacedKey(instance, "type"), PersistentDataType.STRING)
                                    ?: "string"
                                // Boolean edits call returnToCurrentSession inside
                                // handleSectionClick. That call only schedules its work, so
                                // currentSection, set on the next line, is already in place when
                                // the reopen reads it.
                                SurfEvents.generalMenu.handleSectionClick(player, type, value)
                                // Keeps only the section name, so "Modifying config log-system"
                                // becomes "log-system".
                                SurfEvents.generalMenu.currentSection[player] = inventoryTitle.removePrefix("Modifying config ")
                            } else if (item == Material.ARROW) {
                                player.closeInventory()
                                SurfEvents.generalMenu.mainInventory().thenAccept {
                                    Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable { player.openInventory(it) })
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Holds each player's 0-based page in the stats menu, with a missing entry meaning page 0.
     * Entries are keyed by the Player object and are never removed.
     */
    private val statsPage: MutableMap<Player, Int> = ConcurrentHashMap()
    /**
     * Holds the last section menu each admin clicked an entry in. returnToCurrentSession reopens
     * it, and with no entry that method only closes the inventory.
     */
    private val currentSection: MutableMap<Player, String> = mutableMapOf()

    /**
     * Builds the nine-slot main menu. addItem fills slots 0 to 3 in this order, and the materials
     * must match the main-menu branch of clickEvent.
     */
    fun build(): Inventory {
        val inv = Bukkit.createInventory(null, 9, "SurfEvents Main Menu")
        inv.addItem(
            ItemBuilder(Material.GREEN_BANNER).name("${ChatColor.GREEN}Create New Event")
                .lore("${ChatColor.WHITE}Click here to learn how", "${ChatColor.WHITE}how to create a new event.").build()
        )
        inv.addItem(
            ItemBuilder(Material.BOOK).name("${ChatColor.GREEN}List Events")
                .lore("${ChatColor.WHITE}Click here to see the list of", "${ChatColor.WHITE}all the available events.").build()
        )
        inv.addItem(
            ItemBuilder(Material.REDSTONE).name("${ChatColor.GREEN}Player Stats")
                .lore("${ChatColor.WHITE}Click here to check all the", "${ChatColor.WHITE}player statistics.").build()
        )
        inv.addItem(
            ItemBuilder(Material.CHAIN_COMMAND_BLOCK).name("${ChatColor.GREEN}Edit Config.yml")
                .lore("${ChatColor.WHITE}Click here to edit all the", "${ChatColor.WHITE}values on config.yml.").build()
        )
        return inv
    }

    /**
     * Builds one 54-slot page for the viewer's current page index, on the async pool. The caller
     * must open the result on the server thread.
     */
    fun getSortedPlayers(player: Player): CompletableFuture<Inventory> {
        return CompletableFuture.supplyAsync {
            // Entries are sorted by wins descending, so page 0 holds the 45 highest-win entries,
            // shown from most to fewest wins.
            val sortedData = DataUtils.winsCache.toList().sortedByDescending { it.second.wins }
            // Calculate start and end indices for the sublist based on the current page
            val startIndex = if ((statsPage[player] ?: 0) * 45 <= sortedData.size) (statsPage[player] ?: 0) * 45 else {
                // This write to statsPage runs on the async pool, while the click handler reads
                // and writes the same map on the server thread, so the map is a concurrent one.
                statsPage[player] = (statsPage[player] ?: 1) - 1
                (statsPage[player] ?: 0) * 45
            }
            // Example: with 100 entries and page 3, 135 is above 100, so the page drops to 2. The
            // start is then 90 and the end is minOf(135, 100) = 100, which gives 10 heads. The
            // step-back covers only a single page.
            val endIndex = minOf(startIndex + 45, sortedData.size)
            val pagedPlayers = sortedData.subList(startIndex, endIndex)
            // The page number in the title is what the click handler's prefix check and the next
            // click's page arithmetic work from.
            val inv = Bukkit.createInventory(null, 54, "SurfEvents Player Stats Menu Page ${statsPage[player] ?: 0}")

            // The heads fill slots 0 to 44 in sorted order, which leaves the bottom row free for
            // the arrows.
            pagedPlayers.forEachIndexed { index, item ->
                val itemBuilder = ItemBuilder(Material.PLAYER_HEAD)
                    .name(item.second.name)
                    .lore(
                        translateColorsLegacy("&a&lTotal Wins:&r &f${item.second.wins}"),
                        translateColorsLegacy("&a&lTotal Plays:&r &f${item.second.totalPlays ?: 0}"),
                        translateColorsLegacy(
                            "&a&lWin Ratio:&r &f${
                                "%.2f".format(
                                    item.second.totalPlays?.let { item.second.wins.toDouble() / it } ?: 0.0
                                )
                            }"
                        ),
                        translateColorsLegacy("&a&lMost Played Game:&r &f${item.second.gamePlays?.maxBy { it.value }?.key ?: "None"}"),
                        translateColorsLegacy("&a&lMost Played Type:&r &f${item.second.typePlays?.maxBy { it.value }?.key ?: "None"}"),
                        translateColorsLegacy("&a&lGame with most wins:&r &f${item.second.gameWins?.maxBy { it.value }?.key ?: "None"}"),
                        translateColorsLegacy("&a&lType with most wins:&r &f${item.second.typeWins?.maxBy { it.value }?.key ?: "None"}")
                    )

                // Entry keys are parsed as UUID strings. A malformed key throws inside the async
                // task, the future completes exceptionally, and no menu opens.
                val headItem = itemBuilder.build().also { itemStack ->
                    (itemStack.itemMeta as SkullMeta).apply {
                        owningPlayer = Bukkit.getOfflinePlayer(UUID.fromString(item.first))
                        // ItemStack.getItemMeta hands out a copy, so the skull owner only sticks
                        // once the edited meta is set back on the stack.
                        itemStack.itemMeta = this
                    }
                }

                inv.setItem(index, headItem)
            }

            // Both arrows are placed on every page, including empty ones. Their names must stay
            // exactly as clickEvent compares them.
            inv.setItem(45, ItemBuilder(Material.ARROW).name("Previous Page").build())
            inv.setItem(53, ItemBuilder(Material.ARROW).name("Next Page").build())
            inv
        }
    }

    /**
     * Builds the root of the config editor, an 18-slot menu whose nine items fill slots 0 to 8 in
     * order. Each item's "type" tag is the section name that clickEvent passes to
     * sectionInventory. "schedule" is the exception, because it is the config path of a list
     * edited directly.
     */
    private fun mainInventory(): CompletableFuture<Inventory> {
        return CompletableFuture.supplyAsync {
            val inv = Bukkit.createInventory(null, 18, "Edit config.yml")

            val itemMessages = ItemBuilder(Material.BOOK)
                .name(translateColorsLegacy("&3Setup Messages"))
                .lore(translateColorsLegacy("&eSetup all the messages"), translateColorsLegacy("&efor the config."))
                .build()
            // The meta is a copy, so the tagged meta must be assigned back before the item is
            // added.
            itemMessages.itemMeta = itemMessages.itemMeta?.apply {
                persistentDataContainer.set(NamespacedKey(instance, "type"), PersistentDataType.STRING, "messages")
            }
            inv.addItem(itemMessages)

            val itemPlaceholders = ItemBuilder(Material.FILLED_MAP)
                .name(translateColorsLegacy("&3Setup Placeholders"))
                .lore(translateColorsLegacy("&eSetup all the placeholders"), translateColorsLegacy("&efor this plugin."))
                .build()
            itemPlaceholders.itemMeta = itemPlaceholders.itemMeta?.apply {
                persistentDataContainer.set(NamespacedKey(instance, "type"), PersistentDataType.STRING, "placeholders")
            }
            inv.addItem(itemPlaceholders)

            val itemLocations = ItemBuilder(Material.COMPASS)
                .name(translateColorsLegacy("&3Setup Locations"))
                .lore(translateColorsLegacy("&eSetup all the locations"), translateColorsLegacy("&eon the config."))
                .build()
            itemLocations.itemMeta = itemLocations.itemMeta?.apply {
                persistentDataContainer.set(NamespacedKey(instance, "type"), PersistentDataType.STRING, "locations")
            }
            inv.addItem(itemLocations)

            val itemCommands = ItemBuilder(Material.COMMAND_BLOCK)
                .name(translateColorsLegacy("&3Setup Commands"))
                .lore(translateColorsLegacy("&eSetup all the commands options"), translateColorsLegacy("&eon the config."))
                .build()
            itemCommands.itemMeta = itemCommands.itemMeta?.apply {
                persistentDataContainer.set(NamespacedKey(instance, "type"), PersistentDataType.STRING, "commands")
            }
            inv.addItem(itemCommands)

            val itemOptions = ItemBuilder(Material.RED_WOOL)
                .name(translateColorsLegacy("&3Setup Options"))
                .lore(translateColorsLegacy("&eSetup all the options"), translateColorsLegacy("&eon the config."))
                .build()
            itemOptions.itemMeta = itemOptions.itemMeta?.apply {
                persistentDataContainer.set(NamespacedKey(instance, "type"), PersistentDataType.STRING, "options")
            }
            inv.addItem(itemOptions)

            val itemValues = ItemBuilder(Material.PAPER)
                .name(translateColorsLegacy("&3Setup Values"))
                .lore(translateColorsLegacy("&eSetup all the values"), translateColorsLegacy("&eon the config."))
                .build()
            itemValues.itemMeta = itemValues.itemMeta?.apply {
                persistentDataContainer.set(NamespacedKey(instance, "type"), PersistentDataType.STRING, "values")
            }
            inv.addItem(itemValues)

            val itemFinishingPhase = ItemBuilder(Material.FIREWORK_ROCKET)
                .name(translateColorsLegacy("&3Setup Finishing Phase"))
                .lore(translateColorsLegacy("&eSetup the finishing phase"))
                .build()
            itemFinishingPhase.itemMeta = itemFinishingPhase.itemMeta?.apply {
                persistentDataContainer.set(NamespacedKey(instance, "type"), PersistentDataType.STRING, "finishing-phase")
            }
            inv.addItem(itemFinishingPhase)

            val itemLogSystem = ItemBuilder(Material.PISTON)
                .name(translateColorsLegacy("&3Setup Log System"))
                .lore(translateColorsLegacy("&eSetup the log system."))
                .build()
            itemLogSystem.itemMeta = itemLogSystem.itemMeta?.apply {
                persistentDataContainer.set(NamespacedKey(instance, "type"), PersistentDataType.STRING, "log-system")
            }
            inv.addItem(itemLogSystem)

            val itemSchedule = ItemBuilder(Material.WRITABLE_BOOK)
                .name(translateColorsLegacy("&3Setup Schedule"))
                .lore(translateColorsLegacy("&eSetup the Schedule Events."))
                .build()
            itemSchedule.itemMeta = itemSchedule.itemMeta?.apply {
                persistentDataContainer.set(NamespacedKey(instance, "type"), PersistentDataType.STRING, "schedule")
            }
            inv.addItem(itemSchedule)

            inv
        }
    }

    /**
     * Lists one lamp per key of the chosen section in the bundled edition/config.yml template.
     * Each lamp shows the template's description lines plus the key's current value, and is tagged
     * with the edit type for clickEvent. If the template resource is missing, the !! throws and
     * the future fails.
     */
    fun sectionInventory(section: String): CompletableFuture<Inventory> {
        return CompletableFuture.supplyAsync {
            val inv = Bukkit.createInventory(null, 54, "Modifying config $section")
            val defaultConfigStream = instance.getResource("edition/config.yml")!!
            val defaultConfig = YamlConfiguration.loadConfiguration(defaultConfigStream.reader())

            // Every value in the template section is cast to a list of description lines. So each
            // key must map to a list, because a nested section or scalar would fail the cast and
            // the whole menu with it.
            defaultConfig.getConfigurationSection(section)?.getValues(true)?.forEach { (name, lore) ->
                val item = ItemBuilder(Material.REDSTONE_LAMP)
                    .name(name).lore().build()

                // Edits a copy of the meta, which is written back onto the item at the end of this
                // block.
                item.itemMeta?.apply {
                    (lore as List<*>).forEach {

                        val copy = this.lore ?: mutableListOf()
                        if (it != null) {
                            copy.add(translateColorsLegacy(it as String))
                        }
                        this.lore = copy
                    }
                    val loreLines = this.lore ?: mutableListOf()
                    loreLines.add(translateColorsLegacy("&aCurrent value:"))
                    // Mirrors how clickEvent builds paths: keys under log-system and
                    // finishing-phase are looked up nested, and every other key is a top-level
                    // path in config.yml.
                    when (val value = if (section == "log-system") {
                        instance.config.get("log-system.$name")
                    } else if (section == "finishing-phase") {
                        instance.config.get("finishing-phase.$name")
                    } else {
                        instance.config.get(name)
                    }) {
                        is ConfigurationSection -> {
                            var isPlayer = false
                            value.getKeys(false).forEach {
                                loreLines.add(translateColorsLegacy("&b$it: &r${value.get(it)}"))
                                if (it == "yaw" || it == "pitch") {
                                    isPlayer = true
                                }
                            }
                            if (isPlayer) {
                                this.persistentDataContainer.set(
                                    NamespacedKey(instance, "type"),
                                    PersistentDataType.STRING,
                                    "location-player"
                                )
                            } else {
                                this.persistentDataContainer.set(
                                    NamespacedKey(instance, "type"),
                                    PersistentDataType.STRING,
                                    "location-block"
                                )
                            }
                        }

                        is List<*> -> {
                            loreLines.addAll(value.map { translateColorsLegacy("- $it") })
                            this.persistentDataContainer.set(NamespacedKey(instance, "type"), PersistentDataType.STRING, "list")
                        }

                        is Boolean -> {
                            loreLines.add(translateColorsLegacy(value.toString()))
                            this.persistentDataContainer.set(
                                NamespacedKey(instance, "type"),
                                PersistentDataType.STRING,
                                "boolean"
                            )
                        }

                        is Number -> {
                            loreLines.add(translateColorsLegacy(value.toString()))
                            this.persistentDataContainer.set(
                                NamespacedKey(instance, "type"),
                                PersistentDataType.STRING,
                                "number"
                            )
                        }

                        else -> {
                            loreLines.add(translateColorsLegacy(value.toString()))
                            this.persistentDataContainer.set(
                                NamespacedKey(instance, "type"),
                                PersistentDataType.STRING,
                                "string"
                            )
                        }
                    }
                    this.lore = loreLines
                    item.itemMeta = this
                }
                inv.addItem(item)
            }
            // Set after the entries so that it occupies the last slot. clickEvent treats any arrow
            // in this menu as return.
            inv.setItem(
                53,
                ItemBuilder(Material.ARROW).name("Return").build()
            )

            inv
        }
    }

    /**
     * Turns the tag read from the clicked item into the matching editor. An unknown tag does
     * nothing.
     */
    fun handleSectionClick(player: Player, type: String, value: String) {
        when (type) {
            "string" -> {
                // The entrance is stored as a single string, but it is still edited by standing at
                // the spot.
                if (value == "finishing-phase.entrance") {
                    handleLocationClick(player, value)
                } else {
                    handleStringClick(player, value)
                }
            }

            "number" -> handleNumberClick(player, value)
            "boolean" -> handleBooleanClick(player, value)
            "list" -> {
                // The firework locations list has its own setup flow, so the menu is closed before
                // that flow starts.
                if (value == "finishing-phase.firework-locations") {
                    player.closeInventory()
                    FireworkLocationsEvents.setupLocations(player, "config")
                } else {
                    handleListClick(player, value)
                }
            }

            "location-player" -> handleLocationClick(player, value)
            "location-block" -> handleLocationClick(player, value)
        }
    }

    private fun handleStringClick(player: Player, value: String) {
        // Starts a string session that checkChat completes. A missing key is displayed as "null"
        // by the template below.
        EditingSessionManager.addToSession(player, EditorData("config", value, "string"))
        VisualUtils.sendMinimessage(
            "<aqua>- Message Setup: \n" +
                    "<yellow>Write on chat the new value for this string: <white> \n" +
                    "<yellow>Type <red>cancel <yellow>in chat to cancel the setup.\n" +
                    "<aqua>\nThe current values is:", player
        )
        VisualUtils.sendComponent("${instance.config.getString(value)}", player)
    }

    private fun handleNumberClick(player: Player, value: String) {
        VisualUtils.sendMinimessage(
            "<aqua>- Value Setup: \n" +
                    "<yellow>Write on chat the new value for this number: <white> \n" +
                    "<yellow>Type <red>cancel <yellow>in chat to cancel the setup.\n" +
                    "<aqua>\nThe current values is:", player
        )
        // The session type "number" makes checkChat validate the reply and store it as Int or
        // Double.
        EditingSessionManager.addToSession(player, EditorData("config", value, "number"))
        VisualUtils.sendComponent("${instance.config.getString(value)}", player)
    }

    private fun handleBooleanClick(player: Player, value: String) {
        // Bukkit's getBoolean yields false for a missing or non-boolean value, so the first click
        // writes true in that case.
        val boolValue = instance.config.getBoolean(value)
        instance.config.set(value, !boolValue)
        instance.saveConfig()
        player.closeInventory()
        VisualUtils.sendMinimessage("<green>Value updated!", player)
        player.closeInventory()
        // Reopens the section so the lore shows the flipped value.
        returnToCurrentSession(player)
    }

    private fun handleListClick(player: Player, value: String) {
        VisualUtils.sendMinimessage(
            "<aqua>- String list setup! \n<yellow>Add new values if you want.\n" +
                    "<yellow>Type <white>done <yellow>on chat when you finish. \n" +
                    "<yellow>Type <red>cancel <yellow>in chat to cancel the setup.\n" +
                    "<yellow>Type <dark_red>clear <yellow>to clear all the values\n" +
                    "<aqua>The current values are:", player
        )
        // Prints each stored entry beneath a clickable removal link carrying its 0-based index. A
        // missing path gives an empty list and prints nothing.
        instance.config.getStringList(value).forEachIndexed { index, string ->
            VisualUtils.sendMinimessage(
                "<click:run_command:'/surfedition remove $index'>" +
                        "<red><hover:show_text:'<red>Click to Remove the message bellow'>[-]</hover></red> " +
                        "</click>", player
            )
            VisualUtils.sendComponent(string, player)
        }
        // The session receives its own list from getStringList. Additions and clears go into that
        // list, and config.yml changes only when checkChat handles "done".
        val mutableList = instance.config.getStringList(value)
        EditingSessionManager.addToSession(player, EditorData("config", value, "list", mutableList))
    }

    private fun handleLocationClick(player: Player, value: String) {
        VisualUtils.sendMinimessage(
            "<aqua>- Location Setup: \n" +
                    "<yellow>Go to the desired location to change this new location and type <white>done <yellow>on chat. \n" +
                    "<yellow>Type <red>cancel <yellow>in chat to cancel the setup.", player
        )
        // A location is edited as a player location when both yaw and pitch already exist, or when
        // it is the string-stored entrance. Anything else, including a path that is not yet set,
        // is recorded as block coordinates.
        if ((instance.config.contains("$value.yaw") && instance.config.contains("$value.pitch")) || value == "finishing-phase.entrance") {
            EditingSessionManager.addToSession(player, EditorData("config", value, "location-player"))
        } else {
            EditingSessionManager.addToSession(player, EditorData("config", value, "location-block"))
        }
    }

    /**
     * Called from the async chat handler as well as from menu clicks, so every inventory action is
     * pushed onto the server thread. The section menu itself is built on the async pool and opened
     * by a second scheduled task.
     */
    fun returnToCurrentSession(player: Player) {
        Bukkit.getScheduler().runTask(
            SurfEvents.instance, Runnable {
                // Closes the current inventory first. If the player has no recorded section, the
                // method ends here with nothing reopened.
                player.closeInventory()
                currentSection[player]?.let { section ->
                    sectionInventory(section).thenAccept { inventory ->
                        Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable { player.openInventory(inventory) })
                    }
                }
            })
    }
}
