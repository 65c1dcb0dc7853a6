/*
 * Builds and drives a 54-slot chest menu that lists scheduled events one day at a time.
 * createInventory takes the plugin's scheduled tasks for the selected day plus those marked
 * everyday, sorts them by time and lays out one page of up to 45 icons. Below them sits a bottom
 * row with a previous arrow, seven day buttons and a next arrow. The click listener recognises the
 * menu by its configured title, cancels clicks in it, updates currentPage or currentDay, then
 * reopens a freshly built inventory. Day and page are fields of this listener instance, so all
 * players it serves share them.
 */
package me.elmemex.surfevents.visual

import java.time.LocalDate

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.data.DateClass
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.Functions

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class EventsInventory : Listener {

    private val events = SurfEvents.instance.scheduledTasks
    /**
     * Starts at today's weekday in lowercase, for example MONDAY becomes "monday". This matches
     * the keys of weekDaysMap and the day strings compared in createInventory.
     */
    private var currentDay = LocalDate.now().dayOfWeek.name.lowercase()
    private var currentPage = 0

    /**
     * Maps each lowercase weekday key to its configured label. mapOf keeps insertion order, so
     * Monday lands in slot 46 and Sunday in slot 52. The labels serve as the buttons' display
     * names and are what getDayFromItem maps back to a key.
     */
    private val weekDaysMap = mapOf(
        "monday" to SurfEvents.instance.config.getString("monday").toString(),
        "tuesday" to SurfEvents.instance.config.getString("tuesday").toString(),
        "wednesday" to SurfEvents.instance.config.getString("wednesday").toString(),
        "thursday" to SurfEvents.instance.config.getString("thursday").toString(),
        "friday" to SurfEvents.instance.config.getString("friday").toString(),
        "saturday" to SurfEvents.instance.config.getString("saturday").toString(),
        "sunday" to SurfEvents.instance.config.getString("sunday").toString()
    )

    private fun createInventory(): Inventory {
        val inventory: Inventory = Bukkit.createInventory(
            null, 54, SurfEvents.instance.config.getString("schedule-inventory-title").toString())

        // Filter and sort events for the selected day (plus everyday events)
        val filteredEvents = events.filter {
            // Both comparisons ignore case, so a task stored as "Friday" or "EVERYDAY" still
            // matches.
            it.second.day.equals(currentDay, true) || it.second.day.equals("everyday", true)
        }.sortedBy { it.second.time }

        // Pagination logic; a page past the end is held at the last one, so subList never throws.
        currentPage = minOf(currentPage, filteredEvents.size / 45)
        val startIndex = currentPage * 45
        // Rows 0 to 4 (45 slots) hold events. Page 1 with 50 events gives indices 45 to 50.
        val endIndex = minOf(startIndex + 45, filteredEvents.size)
        val pagedEvents = filteredEvents.subList(startIndex, endIndex)

        // Add event items
        pagedEvents.forEachIndexed { index, event ->
            val icon = getEventIcon(event.first, event.second)
            // Icons fill slots from 0 upward in time order, so the earliest event on the page sits
            // top-left.
            inventory.setItem(index, icon)
        }

        // Add day items (bottom row)
        weekDaysMap.values.forEachIndexed { index, day ->
            val dayItem = createDayItem(day)
            // Slots 46 to 52 take the seven day buttons, leaving 45 and 53 for the arrows set
            // below.
            inventory.setItem(46 + index, dayItem)
        }

        // Add navigation items
        inventory.setItem(45, createNavigationItem(SurfEvents.instance.config.getString("schedule-previous-page").toString())) // Previous page
        inventory.setItem(53, createNavigationItem(SurfEvents.instance.config.getString("schedule-next-page").toString()))     // Next page

        return inventory
    }

    fun openInventory(player: Player) {
        // Each call builds a new inventory from the current day, page and task list rather than
        // reusing an earlier one.
        player.openInventory(createInventory())
    }

    private fun getEventIcon(eventName: String, time: DateClass): ItemStack {
        when (eventName.lowercase()) {
            "random" -> {
                // Material.valueOf throws for a name that is not a Material constant. The
                // configured value is uppercased first, so it must be a constant name in any
                // letter case.
                val item = ItemStack(Material.valueOf(SurfEvents.instance.config.getString("random-event-icon").toString().uppercase()))
                val itemMeta = item.itemMeta
                itemMeta?.setDisplayName(FileUtils.translateColorsLegacy(SurfEvents.instance.config.getString("random-name").toString()))
                val lore = listOf(FileUtils.translateColorsLegacy("&6&l"+Functions.getNextEventDisplay(time)))
                itemMeta?.lore = lore
                item.itemMeta = itemMeta
                return item
            }
            else -> {
                val configFiles = SurfEvents.instance.configFiles
                // An event whose lowercased name has no loaded file shows as plain bedrock, with
                // no name or lore.
                val gameFile = configFiles[eventName.lowercase()] ?: return ItemStack(Material.BEDROCK)
                // Without a display-icon key the icon falls back to "clock", which is uppercased
                // to CLOCK.
                val item = ItemStack(Material.valueOf(gameFile.getString("display-icon", "clock").toString().uppercase()))
                val itemMeta = item.itemMeta
                itemMeta?.setDisplayName(FileUtils.translateColorsLegacy("&f&b"+gameFile.getString("display-name", "Event")))
                val lore = listOf(FileUtils.translateColorsLegacy("&6&l"+Functions.getNextEventDisplay(time)))
                itemMeta?.lore = lore
                item.itemMeta = itemMeta
                return item
            }
        }
    }

    private fun createDayItem(day: String): ItemStack {
        // The selected day's button is black wool and the others are white. getDayFromItem only
        // reads white wool, so clicking the day already selected changes nothing.
        val item = if (day == weekDaysMap[currentDay]) {
            ItemStack(Material.BLACK_WOOL)
        } else {
            ItemStack(Material.WHITE_WOOL)
        }

        val itemMeta = item.itemMeta
        itemMeta?.setDisplayName(day)
        item.itemMeta = itemMeta

        return item
    }

    private fun createNavigationItem(name: String): ItemStack {
        val item = ItemStack(Material.ARROW)
        val itemMeta = item.itemMeta
        itemMeta?.setDisplayName(FileUtils.translateColorsLegacy("&e$name"))
        item.itemMeta = itemMeta
        return item
    }

    private fun getDayFromItem(item: ItemStack): String? {
        if (item.type == Material.WHITE_WOOL) {
            // Reverse lookup from a button's label to its weekday key. createDayItem sets labels
            // without colour translation, so the raw config string is what gets matched. Returns
            // null when no label matches.
            return weekDaysMap.entries.find { it.value == item.itemMeta?.displayName }?.key
        }
        return null
    }

    @EventHandler
    fun onInventoryClick(event: InventoryClickEvent) {
        // Bukkit gives a 54-slot inventory created with no holder the type CHEST, which is what
        // lets the menu pass this check.
        if (event.clickedInventory?.type == InventoryType.CHEST) {
            val player = event.whoClicked as? Player ?: return
            val clickedItem = event.currentItem ?: return

            // Read the view title reflectively
            val inventoryTitle = try {
                val viewClass = event.view.javaClass
                // getDeclaredMethod only searches methods declared on the view's own runtime
                // class. If the method is not found there, the exception is printed and the title
                // becomes null.
                val getTitleMethod = viewClass.getDeclaredMethod("getTitle")
                getTitleMethod.isAccessible = true
                getTitleMethod.invoke(event.view) as? String
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (inventoryTitle == SurfEvents.instance.config.getString("schedule-inventory-title")) {
                // The click is cancelled before the button checks, so icons, wool and arrows all
                // stay in place.
                event.isCancelled = true // Prevent item moving

                // Check if it's a navigation button
                when (clickedItem.itemMeta?.displayName) {
                    // The arrows are named with a "&e" prefix run through translateColorsLegacy,
                    // so they are matched in the same form.
                    FileUtils.translateColorsLegacy("&e" + SurfEvents.instance.config.getString("schedule-next-page")) -> { // Next page
                        // No upper bound is checked here; createInventory keeps the page within
                        // the day's events.
                        currentPage++
                        player.openInventory(createInventory())
                        return
                    }
                    // The page never drops below zero, and the menu is rebuilt even when it is
                    // already on the first page.
                    FileUtils.translateColorsLegacy("&e" + SurfEvents.instance.config.getString("schedule-previous-page")) -> { // Previous page
                        if (currentPage > 0) currentPage--
                        player.openInventory(createInventory())
                        return
                    }
                }

                // Check if it's a day selection
                val dayName = getDayFromItem(clickedItem)
                if (dayName != null) {
                    // dayName is a weekDaysMap key, so it already has the lowercase form that
                    // currentDay holds.
                    currentDay = dayName.lowercase()
                    currentPage = 0 // Reset to the first page when changing days
                    player.openInventory(createInventory())
                }
            }
        }
    }
}
