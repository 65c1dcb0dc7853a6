/*
 * Shows every loaded event config as a paged 54-slot chest menu and turns clicks in it into page
 * changes, edit sessions or game starts. openConfigInventory draws a page and records the player's
 * current page in the plugin's eventList page map, and handleInventoryClick reads that map back to
 * move forward or back. Menu windows are recognised by their title prefix. Each config item
 * carries its config key in persistent data, so the click handler finds the config without relying
 * on slot numbers.
 */
package me.elmemex.surfevents.visual

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.commands.EventCommand
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.Functions

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

class ListEvents : Listener {
    val configFiles: MutableMap<String, YamlConfiguration> = SurfEvents.instance.configFiles

    fun openConfigInventory(player: Player, page: Int = 1) {
        val itemsPerPage = 45
        // Ceiling division: 46 configs give (46 + 44) / 45 = 2 pages. Zero configs give 0 pages,
        // so page 1 then shows no Next arrow.
        val totalPages = (configFiles.size + itemsPerPage - 1) / itemsPerPage

        // If eventList is null, nothing is stored and the Next and Previous handlers fall back to
        // page 1.
        SurfEvents.instance.eventList?.playerPageMap?.put(player, page)


        // handleInventoryClick matches the title prefix "Events - Page", so the two must change
        // together.
        val inventory = Bukkit.createInventory(null, 54, "Events - Page $page")
        // Page 2 starts at index 45, so its first config lands in slot 0. The arrows use slots 45
        // and 53, and the page shows at most 45 configs, which keeps the bottom row free for them.
        val startIndex = (page - 1) * itemsPerPage
        val fileList = configFiles.entries.toList()

        fileList.drop(startIndex).take(itemsPerPage).forEachIndexed { index, entry ->
            val config = entry.value
            // A missing display-icon, or a name that Material.matchMaterial cannot resolve, falls
            // back to paper.
            val item = ItemStack(Material.matchMaterial(config.getString("display-icon") ?: "PAPER") ?: Material.PAPER).apply {
                itemMeta = itemMeta!!.apply {
                    lore = listOf(
                        FileUtils.translateColorsLegacy("&7Right-Click: &bEdit Game"),
                        FileUtils.translateColorsLegacy("&7Left-Click: &aStart Game")
                    )
                    setDisplayName(FileUtils.translateColorsLegacy(config.getString("display-name").toString()))
                    // The config's map key is stored on the item, so a click can be mapped back to
                    // its config whatever the page or slot.
                    persistentDataContainer.set(
                        NamespacedKey(SurfEvents.instance, "configName"),
                        PersistentDataType.STRING,
                        fileList[index + startIndex].key
                    )
                }
            }
            inventory.setItem(index, item)
        }

        if (page > 1) {
            val prevPage = ItemStack(Material.ARROW).apply {
                itemMeta = itemMeta!!.apply { setDisplayName("Previous Page") }
            }
            inventory.setItem(45, prevPage)
        }

        if (page < totalPages) {
            val nextPage = ItemStack(Material.ARROW).apply {
                itemMeta = itemMeta!!.apply { setDisplayName("Next Page") }
            }
            inventory.setItem(53, nextPage)
        }

        player.openInventory(inventory)
    }

    private val playerPageMap: MutableMap<Player, Int> = mutableMapOf()

    @EventHandler
    fun handleInventoryClick(event: InventoryClickEvent) {
        // Clicks in the player's own inventory below the menu are handled too, so they are cancelled.
        if (event.view.topInventory.type != InventoryType.CHEST) return
        val player = event.whoClicked as? Player ?: return

        // the view title is read through reflection
        val inventoryTitle = try {
            val viewClass = event.view.javaClass
            val getTitleMethod = viewClass.getDeclaredMethod("getTitle")
            getTitleMethod.isAccessible = true
            getTitleMethod.invoke(event.view) as? String
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return

        if (!inventoryTitle.startsWith("Events - Page")) return

        event.isCancelled = true
        val clickedItem = event.currentItem ?: return
        val clickedMeta = clickedItem.itemMeta ?: return

        // Navigation is matched by display name alone, so any item named exactly "Next Page" or
        // "Previous Page" acts as an arrow.
        when (clickedMeta.displayName) {
            "Next Page" -> {
                openConfigInventory(player, (SurfEvents.instance.eventList!!.playerPageMap[player] ?: 1) + 1)
                return
            }
            "Previous Page" -> {
                openConfigInventory(player, (SurfEvents.instance.eventList?.playerPageMap?.get(player) ?: 1) - 1)
                return
            }
        }

        // Items without the configName key end the handler here, and the click has already been
        // cancelled.
        val configName = clickedMeta.persistentDataContainer.get(
            NamespacedKey(SurfEvents.instance, "configName"),
            PersistentDataType.STRING
        ) ?: return

        // Right-click is checked first and opens the editor. Left-click starts the game and closes
        // the menu, and other click types do nothing.
        when {
            event.isRightClick -> EventCommand.startEditing(player, configName)
            event.isLeftClick -> {
                Functions.startGame(configName, sender = player)
                player.closeInventory()
            }
        }
    }
}
