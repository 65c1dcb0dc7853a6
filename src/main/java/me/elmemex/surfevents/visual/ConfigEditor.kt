/*
 * Runs an inventory-menu and chat-driven editor for one minigame's YAML file under games/, with
 * one ConfigEditor per player. Creating an editor registers it in
 * SurfEvents.instance.currentEditors and opens the main menu. A click there picks a section, whose
 * items are built from the bundled edition/<type>.yml resource and tagged with a configType.
 * Clicking a section item either toggles a boolean at once or opens a chat session in
 * EditingSessionManager. The companion listener then reads the player's chat, writes the new value
 * to the file on disk and to the in-memory copy in configFiles, and reopens the section menu. Kit,
 * chest-loot and building menus, plus paged building and loot lists, share the same click router,
 * which tells menus apart only by their titles.
 */
package me.elmemex.surfevents.visual

import java.io.File
import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.commands.BoatRaceCommand
import me.elmemex.surfevents.commands.TopkillerCommand
import me.elmemex.surfevents.data.EditorData
import me.elmemex.surfevents.tasks.AsyncTasks
import me.elmemex.surfevents.utils.EditingSessionManager
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.ItemBuilder
import me.elmemex.surfevents.utils.JsonUtils
import me.elmemex.surfevents.utils.SerializeUtils
import org.bukkit.Bukkit
import org.bukkit.Location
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
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

/**
 * minigameConfig is the loaded config whose current values fill the lore and are read by the click
 * handlers. fileName names both games/<fileName>.yml and the data/<fileName>/ folder that holds
 * kits, builds and loot. type picks the edition resource and the optional menu items, and the
 * router compares it against game names. The player's entry in currentEditors is how the static
 * listener finds this instance again.
 */
class ConfigEditor(private val minigameConfig: YamlConfiguration, val player: Player, val type: String, private val fileName: String) {

    /**
     * Remembers which section menu is open, so returnToSectionInventory can rebuild it after a
     * chat edit. It starts as "main". buildSectionInventory(type, section), kitSectionInventory
     * and chestLootSectionInventory set it; the buildings menu does not.
     */
    private var currentSection: String = "main"

    /**
     * Zero-based page of the building list, 45 entries per page. It is kept on the editor and
     * never reset when a list is opened, so reopening the Remove or Check list resumes on the last
     * page viewed.
     */
    private var currentBuildPage = 0
    /**
     * Zero-based page into itemsCache shown by lootListInventory. The router moves it and rolls it
     * back when no item lies on the new page.
     */
    private var currentLootPage = 0
    /**
     * Items listed in the Skywars loot menu. A click on one removes the first equal element here
     * and from the loot file, so the list and the file shrink together.
     */
    private val itemsCache: MutableList<ItemStack> = mutableListOf()

    /**
     * File name of the loot list under data/<fileName>/. With ".json" removed it also forms the
     * list title, e.g. "Skywars regularItems Items", which the router recognises by its Skywars
     * prefix and Items suffix.
     */
    private var skywarsType = "regularItems.json"

    /**
     * Every save made for this editor goes here, including the chat handler's saves, which look
     * the editor up by player and write to this file.
     */
    private var gameFile = File(SurfEvents.instance.dataFolder, "games/$fileName.yml")

    init {
        // The click router ignores chest clicks from any player who is not in currentEditors, so
        // the registration must come before the menu opens.
        SurfEvents.instance.currentEditors[player] = this
        // The main menu title uses the config's event-type, not the constructor's type. If
        // event-type is missing, getString gives null and toString turns it into "null", so the
        // title reads "Edit null config".
        val mainInventory = mainInventory(this.minigameConfig.getString("event-type").toString())
        player.openInventory(mainInventory)
    }

    /**
     * The handlers sit on the companion, so one listener serves every editor and reaches the right
     * one through the player's entry in currentEditors.
     */
    companion object : Listener {

        /**
         * On quit, both the chat session and the editor registration are dropped. A rejoining
         * player therefore does not resume an old edit against a stale editor object.
         */
        @EventHandler
        fun removeSession(event: PlayerQuitEvent) {
            if (EditingSessionManager.isInSession(event.player)) {
                EditingSessionManager.removeSession(event.player)
            }
            if (SurfEvents.instance.currentEditors.containsKey(event.player)) {
                SurfEvents.instance.currentEditors.remove(event.player)
            }
        }

        /**
         * Handles the chat half of every edit. Each session type accepts keywords such as done or
         * cancel, or a raw value. A message that fits none of them gets the instructions again.
         * Bukkit fires this event off the main thread, so each reopening of a menu is scheduled
         * with runTask instead of being called directly.
         */
        @EventHandler
        fun checkChat(event: AsyncPlayerChatEvent) {
            if (EditingSessionManager.isInSession(event.player)) {
                // Cancelling keeps the typed value or keyword from being broadcast as a normal
                // chat line. This happens before the session data lookup, so a session with no
                // data still swallows the message.
                event.isCancelled = true
                val editorData = EditingSessionManager.getSessionData(event.player) ?: return

                // Drop a leading colour code from the chat message
                var msg = event.message
                if (event.message.startsWith(
                        "\u00a7"
                    )
                ) {
                    // substring(2) removes the section sign and the one code character after it,
                    // so "§adone" becomes "done" and the keyword still matches.
                    msg = event.message.substring(2)
                }

                // This method does not handle sessions whose config is the literal "config". Any
                // other value is treated as a game file name under games/.
                if (editorData.config != "config") {
                    val typedata = editorData.type
                    val config: YamlConfiguration
                    val loc: Location
                    // The type string was set when the session began: the location types by
                    // handleLocationClick, number, string and list by their click handlers, and
                    // kit by the kit menu. A type with no branch here, such as boolean, leaves the
                    // message cancelled and unused.
                    when (typedata) {
                        "location-player" -> {
                            when (msg) {
                                "done" -> {
                                    // The location is read the moment done is typed, so the player
                                    // must already stand at the target spot when sending it.
                                    loc = event.player.location
                                    // The in-memory copy in configFiles is updated on the
                                    // main thread so the running game sees the change
                                    // without a reload. A missing copy is skipped, and the
                                    // file on disk is still written.
                                    val configuration =
                                        SurfEvents.instance.configFiles[editorData.config]

                                    // The in-memory copy is written inside the scheduled task,
                                    // while the file below is written right away in this handler.
                                    Bukkit.getScheduler().runTask(SurfEvents.instance) { -> configuration?.let {
                                        it["${editorData.value}.world"] = loc.world!!.name
                                        it["${editorData.value}.x"] = loc.x
                                        it["${editorData.value}.y"] = loc.y
                                        it["${editorData.value}.z"] = loc.z
                                        it["${editorData.value}.yaw"] = loc.yaw
                                        it["${editorData.value}.pitch"] = loc.pitch
                                    } }

                                    // The file is reloaded from disk rather than taken from
                                    // minigameConfig, so values saved earlier by other sessions
                                    // are kept when this one saves. Player locations keep full
                                    // double coordinates plus yaw and pitch.
                                    config =
                                        YamlConfiguration.loadConfiguration(
                                            File(
                                                SurfEvents.instance.dataFolder,
                                                "games/${editorData.config}.yml"
                                            )
                                        )
                                    config["${editorData.value}.world"] = loc.world!!.name
                                    config["${editorData.value}.x"] = loc.x
                                    config["${editorData.value}.y"] = loc.y
                                    config["${editorData.value}.z"] = loc.z
                                    config["${editorData.value}.yaw"] = loc.yaw
                                    config["${editorData.value}.pitch"] = loc.pitch
                                    // Saves to the editor's gameFile. This is the same
                                    // games/<name>.yml loaded above whenever the session was
                                    // started with the editor's fileName, as every shown session
                                    // start does. The !! throws if the player no longer has an
                                    // editor registered.
                                    config.save(SurfEvents.instance.currentEditors[event.player]!!.gameFile)
                                    // The editor is looked up again when the task runs, so nothing
                                    // reopens if it was unregistered in the meantime.
                                    Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                        SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(event.player)
                                    }
                                    VisualUtils.sendMinimessage("<green>Value updated!", event.player)
                                    // The session is removed only after the save. If the save
                                    // throws, the session stays open and the player can type done
                                    // again.
                                    EditingSessionManager.removeSession(event.player)
                                }

                                "cancel" -> {
                                    // Cancel drops the session and writes nothing; only the menu
                                    // is reopened, on the main thread.
                                    EditingSessionManager.removeSession(event.player)
                                    VisualUtils.sendMinimessage("<red>Edition canceled", event.player)
                                    Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                        SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(event.player)
                                    }
                                }

                                else -> {
                                    VisualUtils.sendMinimessage(
                                        "<aqua>- Location Setup: " +
                                                "\n<yellow>Go to the desired location to change this new location" +
                                                " and type <white>done <yellow>on chat. " +
                                                "\n<yellow>Type <red>cancel <yellow>in chat to cancel the setup.",
                                        event.player
                                    )
                                }
                            }
                        }

                        "location-block" -> {
                            when (msg) {
                                "done" -> {
                                    // Block locations store only the world and the integer block
                                    // coordinates, with no yaw or pitch. blockX is the floor of x,
                                    // so standing at x 10.7 saves 10 and at x -0.3 saves -1.
                                    loc = event.player.location
                                    val configuration =
                                        SurfEvents.instance.configFiles[editorData.config]

                                    // As in the player branch, the in-memory copy is written on
                                    // the main thread and skipped when there is no copy.
                                    Bukkit.getScheduler().runTask(SurfEvents.instance) { -> configuration?.let {
                                        it["${editorData.value}.world"] = loc.world!!.name
                                        it["${editorData.value}.x"] = loc.blockX
                                        it["${editorData.value}.y"] = loc.blockY
                                        it["${editorData.value}.z"] = loc.blockZ
                                    } }

                                    config =
                                        YamlConfiguration.loadConfiguration(
                                            File(
                                                SurfEvents.instance.dataFolder,
                                                "games/${editorData.config}.yml"
                                            )
                                        )
                                    config["${editorData.value}.world"] = loc.world!!.name
                                    config["${editorData.value}.x"] = loc.blockX
                                    config["${editorData.value}.y"] = loc.blockY
                                    config["${editorData.value}.z"] = loc.blockZ
                                    // Same save target and same !! lookup as the player-location
                                    // branch.
                                    config.save(SurfEvents.instance.currentEditors[event.player]!!.gameFile)
                                    Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                        SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(event.player)
                                    }
                                    VisualUtils.sendMinimessage("<green>Value updated!", event.player)
                                    EditingSessionManager.removeSession(event.player)
                                }

                                "cancel" -> {
                                    EditingSessionManager.removeSession(event.player)
                                    VisualUtils.sendMinimessage("<red>Edition canceled", event.player)
                                    Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                        SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(event.player)
                                    }
                                }

                                else -> {
                                    VisualUtils.sendMinimessage(
                                        "<aqua>- Location Setup: " +
                                                "\n<yellow>Go to the desired location to change this new location" +
                                                " and type <white>done <yellow>on chat. " +
                                                "\n<yellow>Type <red>cancel <yellow>in chat to cancel the setup.",
                                        event.player
                                    )
                                }
                            }
                        }

                        "number" -> {
                            // Cancel is checked before parsing, so the word never reaches the
                            // numerical test.
                            if (msg == "cancel") {
                                EditingSessionManager.removeSession(event.player)
                                VisualUtils.sendMinimessage("<red>Edition canceled", event.player)
                                Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                    SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                        event.player
                                    )
                                }
                                return
                            }
                            // Accepts either a whole number that fits in an Int or a decimal
                            // written with a dot. Traced: "12" passes toIntOrNull, "1.5" passes
                            // the dot-and-double test, while "abc", "1e3" and "3000000000" (beyond
                            // Int and without a dot) all get the numerical warning, and the
                            // session stays open for another try.
                            if (msg.toIntOrNull() != null || (msg.contains(".") && msg.toDoubleOrNull() != null)) {
                                config =
                                    YamlConfiguration.loadConfiguration(
                                        File(
                                            SurfEvents.instance.dataFolder,
                                            "games/${editorData.config}.yml"
                                        )
                                    )
                                // The dot decides the stored kind: "12" is stored as Int 12 and
                                // "12.0" as Double 12.0. Both are Numbers, so the section menu
                                // tags the entry number either way.
                                if (msg.contains(".")) {
                                    config[editorData.value] = msg.toDouble()
                                    val configuration =
                                        SurfEvents.instance.configFiles[editorData.config]

                                    configuration?.let {
                                        it[editorData.value] = msg.toDouble()
                                    }
                                } else {
                                    config[editorData.value] = msg.toInt()
                                    val configuration =
                                        SurfEvents.instance.configFiles[editorData.config]

                                    configuration?.let {
                                        it[editorData.value] = msg.toInt()
                                    }
                                }
                                config.save(SurfEvents.instance.currentEditors[event.player]!!.gameFile)
                                VisualUtils.sendMinimessage("<green>Value updated!", event.player)
                                Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                    SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                        event.player
                                    )
                                }
                                EditingSessionManager.removeSession(event.player)
                            } else {
                                VisualUtils.sendMinimessage(
                                    "<red>This value must be numerical",
                                    event.player
                                )
                            }
                        }

                        "string" -> {
                            // Cancel reopens the section menu and returns without touching the
                            // file.
                            if (msg == "cancel") {
                                EditingSessionManager.removeSession(event.player)
                                VisualUtils.sendMinimessage("<red>Edition canceled", event.player)
                                Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                    SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                        event.player
                                    )
                                }
                                Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                    SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                        event.player
                                    )
                                }
                                return
                            }
                            config =
                                YamlConfiguration.loadConfiguration(
                                    File(
                                        SurfEvents.instance.dataFolder,
                                        "games/${editorData.config}.yml"
                                    )
                                )
                            // The whole message, after the colour strip, becomes the value. Only
                            // cancel is a keyword here, so typing done stores the word "done".
                            config[editorData.value] = msg
                            config.save(SurfEvents.instance.currentEditors[event.player]!!.gameFile)

                            val configuration =
                                SurfEvents.instance.configFiles[editorData.config]

                            configuration?.let {
                                it[editorData.value] = msg
                            }

                            VisualUtils.sendMinimessage("<green>Value updated!", event.player)
                            EditingSessionManager.removeSession(event.player)
                            Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                    event.player
                                )
                            }
                        }

                        "kit" -> {
                            // Cancel is checked before the done/else switch below, so it works at
                            // any point of the kit setup.
                            if (msg == "cancel") {
                                EditingSessionManager.removeSession(event.player)
                                VisualUtils.sendMinimessage("<red>Edition canceled", event.player)
                                Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                    SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                        event.player
                                    )
                                }
                                Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                    SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                        event.player
                                    )
                                }
                                return
                            }
                            when (msg) {
                                "done" -> {
                                    // The kit file is data/<game>/<gamekit or gamekit2>.json, with
                                    // gamekitType chosen from the menu item's name when the
                                    // session began. The old file is deleted first so the new kit
                                    // replaces it outright.
                                    val file =
                                        File(
                                            SurfEvents.instance.dataFolder,
                                            "data/${editorData.config}/${editorData.gamekitType}.json"
                                        )
                                    if (file.exists()) {
                                        file.delete()
                                    }
                                    // Only occupied slots are recorded, keyed by slot index, so
                                    // the Check Game Kit item can later put each item back into
                                    // the same slot. The loop covers every slot the player
                                    // inventory reports.
                                    val playerInv: MutableMap<Int, ItemStack> = mutableMapOf()
                                    for (slot in 0..<event.player.inventory.size) {
                                        if (event.player.inventory.getItem(slot) != null) {
                                            playerInv[slot] = event.player.inventory.getItem(slot)!!
                                        }
                                    }
                                    // An empty JSON file is created at the path before the write.
                                    // The write itself runs asynchronously, so the confirmation
                                    // below can arrive before the file is filled.
                                    JsonUtils.createJsonFile(
                                        "data/${editorData.config}/${editorData.gamekitType}.json"
                                    )

                                    AsyncTasks.writeSerializedItemAsync(playerInv, file)
                                    VisualUtils.sendMinimessage("<green>Kit updated!", event.player)
                                    EditingSessionManager.removeSession(event.player)
                                    Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                        SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                            event.player
                                        )
                                    }
                                }

                                else -> {
                                    VisualUtils.sendMinimessage(
                                        "<aqua>- Game Kit setup! " +
                                                "\n<yellow>Get the inventory you want to set for this event." +
                                                "\n<yellow>Type <white>done <yellow>on chat when you finish. " +
                                                "\n<yellow>Type <red>cancel <yellow>in chat to cancel the setup.",
                                        event.player
                                    )
                                }
                            }
                        }

                        "list" -> {
                            // finalList is the session's own list, seeded from getStringList when
                            // the list edit began. Adds and clears persist between chat messages
                            // and reach the config only on done.
                            val finalList = editorData.stringList
                            when (msg) {
                                "done" -> {
                                    val configuration =
                                        SurfEvents.instance.configFiles[editorData.config]

                                    configuration?.let {
                                        // The same list object goes into the in-memory copy and,
                                        // below, into the reloaded file.
                                        it[editorData.value] = finalList
                                    }

                                    config =
                                        YamlConfiguration.loadConfiguration(
                                            File(
                                                SurfEvents.instance.dataFolder,
                                                "games/${editorData.config}.yml"
                                            )
                                        )
                                    config[editorData.value] = finalList
                                    config.save(SurfEvents.instance.currentEditors[event.player]!!.gameFile)
                                    VisualUtils.sendMinimessage("<green>Value updated!", event.player)
                                    EditingSessionManager.removeSession(event.player)
                                    Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                        SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                            event.player
                                        )
                                    }
                                    return
                                }

                                "cancel" -> {
                                    EditingSessionManager.removeSession(event.player)
                                    VisualUtils.sendMinimessage("<red>Edition canceled", event.player)
                                    Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                        SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                            event.player
                                        )
                                    }
                                    return
                                }

                                "clear" -> {
                                    // Clearing empties the session list only. The config keeps its
                                    // old values unless done follows.
                                    finalList.clear()
                                    VisualUtils.sendMinimessage(
                                        "<green>- String list cleared! " +
                                                "\n<yellow>Add new values if you want." +
                                                "\n<yellow>Type <white>done <yellow>on chat when you finish. " +
                                                "\n<yellow>Type <red>cancel <yellow>in chat to cancel the setup." +
                                                "\n<yellow>Type <dark_red>clear <yellow>to clear all the values" +
                                                "\n<aqua>The current values are:", event.player
                                    )
                                    return
                                }
                            }
                            // Any message other than done, cancel or clear is appended. For
                            // example, with [a, b], typing c gives [a, b, c], and the listing
                            // below shows indices 0 to 2.
                            finalList.add(msg)
                            VisualUtils.sendMinimessage(
                                "<green>- New value added! " +
                                        "\n<yellow>Keep adding more values if you want." +
                                        "\n<yellow>Type <white>done <yellow>on chat when you finish. " +
                                        "\n<yellow>Type <red>cancel <yellow>in chat to cancel the setup." +
                                        "\n<yellow>Type <dark_red>clear <yellow>to clear all the values" +
                                        "\n<aqua>The current values are:", event.player
                            )
                            // Each entry is printed with a clickable [-] that runs /surfedition
                            // remove with its zero-based position in finalList.
                            finalList.forEachIndexed { i, it ->
                                val msgString = "<click:run_command:'/surfedition remove $i'>" +
                                        "<red><hover:show_text:'<red>Click to Remove'>[-]</hover></red> </click>"
                                VisualUtils.sendMinimessage(msgString, event.player)
                                VisualUtils.sendComponent(it, event.player)
                            }
                        }

                        "chest-loot" -> {
                            // Only cancel and done are keywords here; any other message repeats
                            // the instructions.
                            when (msg) {
                                "cancel" -> {
                                    EditingSessionManager.removeSession(event.player)
                                    VisualUtils.sendMinimessage("<red>Edition canceled", event.player)
                                    Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                        SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                            event.player
                                        )
                                    }
                                }

                                "done" -> {
                                    val playerItems: MutableList<ItemStack> = mutableListOf()
                                    for (slot in 0..35) {
                                        // Slots 0 to 35 are the hotbar and main storage of a
                                        // player inventory, so armour and off-hand slots are not
                                        // read. Air stacks are skipped.
                                        if (event.player.inventory.getItem(slot)?.type == Material.AIR) {
                                            continue
                                        } else {
                                            event.player.inventory.getItem(slot)?.let { playerItems.add(it) }
                                        }
                                    }
                                    VisualUtils.sendMinimessage("<green>Loot updated!", event.player)
                                    EditingSessionManager.removeSession(event.player)
                                    Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                        SurfEvents.instance.currentEditors[event.player]?.returnToSectionInventory(
                                            event.player
                                        )
                                    }
                                }

                                else -> {
                                    VisualUtils.sendMinimessage(
                                        "<aqua>- Game Loot setup! " +
                                                "\n<yellow>Get the items you want to add for this loot." +
                                                "\n<yellow>Type <white>done <yellow>on chat when you finish. " +
                                                "\n<yellow>Type <red>cancel <yellow>in chat to cancel the setup.",
                                        event.player
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Routes clicks in the editor's chest menus. Only clicks inside a chest-type inventory, by
         * a player with a registered editor, are considered. Each menu is recognised by its title,
         * and every recognised menu cancels the click so its items cannot be taken.
         */
        @EventHandler
        fun checkInventoryClick(event: InventoryClickEvent) {
            if (event.clickedInventory?.type == InventoryType.CHEST && event.whoClicked is Player) {
                val player = event.whoClicked as Player
                if (!SurfEvents.instance.currentEditors.containsKey(player)) {
                    return
                }

                // The view's title is read reflectively so it works whether InventoryView is a class or an interface
                val inventoryTitle = try {
                    val viewWrapper = event.view
                    val getTitleMethod = viewWrapper.javaClass.getDeclaredMethod("getTitle")
                    getTitleMethod.isAccessible = true
                    getTitleMethod.invoke(viewWrapper) as? String
                } catch (e: Exception) {
                    // On failure the trace is printed and the title stays null, so the click is
                    // neither cancelled nor handled.
                    e.printStackTrace()
                    null
                }

                if (inventoryTitle != null) {
                    // Matches the main menu title "Edit <type> config". The clicked item's
                    // material picks the section in handleMainClick.
                    if (inventoryTitle.startsWith("Edit ") && inventoryTitle.endsWith("config")) {
                        event.isCancelled = true
                        val item = event.currentItem
                        // A click on an empty slot ends here.
                        if (item == null) return
                        val editor = SurfEvents.instance.currentEditors[player] ?: return
                        editor.handleMainClick(player, item.type)
                    }

                    // Matches every section menu: the generic ones, the kit menu, the chest-loot
                    // menu (also titled "Change <type> kit") and the buildings menu. Fixed
                    // materials are matched first, so an arrow anywhere here always means Return,
                    // and generic value items must use some other material.
                    if (inventoryTitle.startsWith("Change ")) {
                        event.isCancelled = true
                        val editor = SurfEvents.instance.currentEditors[player] ?: return
                        val item = event.currentItem ?: return
                        when (item.type) {
                            Material.IRON_SWORD -> {
                                VisualUtils.sendMinimessage(
                                    "<aqua>- Game Kit setup! " +
                                            "\n<yellow>Get the inventory you want to set for this event." +
                                            "\n<yellow>Type <white>done <yellow>on chat when you finish. " +
                                            "\n<yellow>Type <red>cancel <yellow>in chat to cancel the setup.", player
                                )
                                // The item's display name becomes the session value, and a
                                // trailing 2 selects the second kit file. "Setup Game Kit 2" edits
                                // gamekit2.json, while "Setup Game Kit" edits gamekit.json.
                                EditingSessionManager.addToSession(
                                    player, EditorData(
                                        editor.fileName,
                                        item.itemMeta!!.displayName,
                                        "kit",
                                        gamekitType = if (item.itemMeta?.displayName?.endsWith("2") == true) "gamekit2" else "gamekit"
                                    )
                                )
                            }

                            Material.ENDER_EYE -> {
                                // The inventory must be empty because the stored kit is placed
                                // slot by slot over whatever is there.
                                if (!player.inventory.isEmpty) {
                                    VisualUtils.sendMinimessage(
                                        "<red>Your inventory must be empty " +
                                                "to check the current game kit.", player
                                    )
                                    return
                                }
                                // The same trailing-2 rule picks which kit file is read, so "Check
                                // Game Kit 2" loads gamekit2.json.
                                val invMap = AsyncTasks.readSerializedItemAsync(
                                    File(
                                        SurfEvents.instance.dataFolder,
                                        "data/${editor.fileName}/${
                                            if (item.itemMeta?.displayName?.endsWith("2") == true) {
                                                "gamekit2"
                                            } else {
                                                "gamekit"
                                            }
                                        }.json"
                                    )
                                )
                                // Items are placed when the read completes, while the confirmation
                                // and closing below run at once, so they can come before the items
                                // appear. A null result places nothing.
                                invMap.thenAccept { it ->
                                    it?.forEach { (index, item) ->
                                        player.inventory.setItem(index, item)
                                    }
                                }
                                VisualUtils.sendMinimessage(
                                    "<green>Event gamekit retrieved.", player
                                )
                                player.closeInventory()
                            }

                            Material.BRICK_WALL -> {
                                player.closeInventory()
                                // Teleports to the setup-center location stored in the game's
                                // file. The build itself is made in the world and saved later
                                // through the speedbuilders command shown in the message.
                                val loc = FileUtils.getLocationFromFile(editor.fileName, "setup-center")
                                player.teleport(loc)
                                VisualUtils.sendMinimessage(
                                    "<aqua>- How to add a new building:" +
                                            "\n<yellow>Build around the setup-center location, and when you are done use:" +
                                            "\n<green>/speedbuilders ${editor.fileName} savenew <build-name>.", player
                                )
                            }

                            Material.RED_DYE -> {
                                // Both list menus come from the same paged builder. Their titles
                                // end in building, which routes later clicks to the paging branch
                                // below.
                                player.openInventory(editor.buildingsListInventory("Remove building"))
                            }

                            Material.SPYGLASS -> {
                                player.openInventory(editor.buildingsListInventory("Check building"))
                            }

                            Material.RECOVERY_COMPASS -> {
                                // Only boatrace and topkiller start a spawn setup here. For the
                                // other types that get this compass, the menu just closes.
                                if (editor.type == "boatrace") {
                                    BoatRaceCommand.setupLocations(player, editor.fileName)
                                } else if (editor.type == "topkiller"){
                                    TopkillerCommand.setupLocations(player, editor.fileName)
                                }
                                player.closeInventory()
                            }

                            Material.ARROW -> {
                                // Return rebuilds the main menu from the constructor's type.
                                val inv = editor.mainInventory(editor.type)
                                player.openInventory(inv)
                            }

                            else -> {
                                // Generic value items carry the configType tag set when their menu
                                // was built, and their display name is the config path they edit.
                                // An item with no tag makes type!! throw.
                                val type =
                                    event.currentItem!!.itemMeta?.persistentDataContainer?.get(
                                        NamespacedKey(
                                            SurfEvents.instance,
                                            "configType"
                                        ), PersistentDataType.STRING
                                    )
                                editor.handleSectionClick(
                                    type!!, event.currentItem?.itemMeta?.displayName.toString()
                                )
                            }
                        }
                    } else if (inventoryTitle.endsWith("building")) {
                        // Only the Previous Page and Next Page arrows act here; clicks on the
                        // listed files are cancelled and otherwise ignored.
                        event.isCancelled = true
                        val editor = SurfEvents.instance.currentEditors[player] ?: return
                        val item = event.currentItem ?: return
                        if (item.type == Material.SPECTRAL_ARROW) {
                            if (item.itemMeta?.displayName == "Previous Page") {
                                // Going back stops at page 0.
                                if (editor.currentBuildPage > 0) {
                                    editor.currentBuildPage--
                                    player.openInventory(editor.buildingsListInventory(inventoryTitle))
                                }
                            } else {
                                if (item.itemMeta?.displayName == "Next Page") {
                                    // Only while later build files are left to list.
                                    if ((editor.currentBuildPage + 1) * 45 < (File(SurfEvents.instance.dataFolder, "data/${editor.fileName}/builds").listFiles()?.size ?: 0)) {
                                        // With 100 build files, Next moves 0 to 1 (45 < 100) and 1
                                        // to 2 (90 < 100). On page 2 the check 135 < 100 fails, so
                                        // the last page holds files 90 to 99.
                                        editor.currentBuildPage++
                                        player.openInventory(editor.buildingsListInventory(inventoryTitle))
                                    }
                                }
                            }
                        }
                    } else if (inventoryTitle.startsWith("Skywars") && inventoryTitle.endsWith("Items")) {
                        // Matches the lootListInventory title. Slots 45 and up are the control
                        // row; a click below it removes an item.
                        event.isCancelled = true
                        val editor = SurfEvents.instance.currentEditors[player] ?: return
                        if (event.slot >= 45) {
                            val item = event.currentItem
                            if (item?.type == Material.ARROW) {
                                if (event.currentItem?.itemMeta?.displayName.toString() == "Previous") {
                                    if (editor.currentLootPage > 0) {
                                        editor.currentLootPage--
                                        player.openInventory(
                                            editor.lootListInventory(
                                                editor.itemsCache,
                                                editor.currentLootPage,
                                                editor.skywarsType.removeSuffix(".json")
                                            )
                                        )
                                    }
                                } else {
                                    if (event.currentItem?.itemMeta?.displayName.toString() == "Next") {
                                        // The page is advanced first and undone if no item lies on
                                        // it. With 50 cached items, Next from page 0 gives page 1
                                        // because 50 > 45, showing items 45 to 49. Another Next
                                        // makes page 2, where 50 <= 90, so it rolls back to 1 and
                                        // warns.
                                        editor.currentLootPage++

                                        if (editor.itemsCache.size <= editor.currentLootPage * 45) {
                                            editor.currentLootPage--
                                            VisualUtils.sendMinimessage("<red>No other pages left", player)
                                        } else {
                                            player.openInventory(
                                                editor.lootListInventory(
                                                    editor.itemsCache,
                                                    editor.currentLootPage,
                                                    editor.skywarsType.removeSuffix(".json")
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            // Removal drops the item from the cache and from the loot file, then
                            // rebuilds the current page. Reopening is deferred with runTask so it
                            // runs after this click event is done.
                            val clickedItem = event.currentItem ?: return
                            editor.itemsCache.remove(clickedItem)
                            VisualUtils.sendMinimessage("<green>Item removed.", player)
                            event.whoClicked.closeInventory()
                            val file = File(SurfEvents.instance.dataFolder, "data/${editor.fileName}/${editor.skywarsType}")
                            SerializeUtils.removeSerializedFromFile(file, clickedItem)
                            val newInv = editor.lootListInventory(
                                editor.itemsCache,
                                editor.currentLootPage,
                                editor.skywarsType.removeSuffix(".json")
                            )

                            Bukkit.getScheduler().runTask(SurfEvents.instance) { ->
                                player.openInventory(newInv)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the 18-slot main menu. addItem fills slots in order, so the nine common items take
     * slots 0 to 8 and each type-specific item takes the next free slot; skywars, for instance,
     * gets both Setup Chest Items and Save Game Map. Every material added here has a case in
     * handleMainClick.
     */
    private fun mainInventory(type: String): Inventory {
        val mainInventory = Bukkit.createInventory(null, 18, "Edit $type config")

        val locationsItem = ItemBuilder(Material.COMPASS)
            .name(FileUtils.translateColorsLegacy("&3Setup Locations"))
            .lore(FileUtils.translateColorsLegacy("&eSetup all the locations"), FileUtils.translateColorsLegacy("&efor this event.")).build()
        mainInventory.addItem(locationsItem)

        val messagesItem = ItemBuilder(Material.BOOK)
            .name(FileUtils.translateColorsLegacy("&3Setup Messages"))
            .lore(
                FileUtils.translateColorsLegacy("&eSetup all the messages"),
                FileUtils.translateColorsLegacy("&efor this event."),
                FileUtils.translateColorsLegacy("&c-> Items only suport legacy code format &f(&)&c.")
            ).build()
        mainInventory.addItem(messagesItem)

        val prizeItem = ItemBuilder(Material.EMERALD)
            .name(FileUtils.translateColorsLegacy("&3Setup Prize"))
            .lore(FileUtils.translateColorsLegacy("&eSetup the currency prize"), FileUtils.translateColorsLegacy("&efor this event.")).build()
        mainInventory.addItem(prizeItem)

        val commandsItem = ItemBuilder(Material.COMMAND_BLOCK)
            .name(FileUtils.translateColorsLegacy("&3Setup Commands"))
            .lore(FileUtils.translateColorsLegacy("&eSetup all the commands to run"), FileUtils.translateColorsLegacy("&efor this event.")).build()
        mainInventory.addItem(commandsItem)

        val bossbarItem = ItemBuilder(Material.GREEN_BANNER)
            .name(FileUtils.translateColorsLegacy("&3Setup BossBar"))
            .lore(
                FileUtils.translateColorsLegacy("&eSetup the bossbar"),
                FileUtils.translateColorsLegacy("&efor this event."),
                FileUtils.translateColorsLegacy("&c-> Only MiniMessage format supported here.")
            ).build()
        mainInventory.addItem(bossbarItem)

        val booleansItem = ItemBuilder(Material.RED_WOOL)
            .name(FileUtils.translateColorsLegacy("&3Setup Options"))
            .lore(FileUtils.translateColorsLegacy("&eSetup all the options"), FileUtils.translateColorsLegacy("&efor this event.")).build()
        mainInventory.addItem(booleansItem)

        val valuesItem = ItemBuilder(Material.PAPER)
            .name(FileUtils.translateColorsLegacy("&3Setup Values"))
            .lore(FileUtils.translateColorsLegacy("&eSetup all the values"), FileUtils.translateColorsLegacy("&efor this event.")).build()
        mainInventory.addItem(valuesItem)

        val musicItem = ItemBuilder(Material.MUSIC_DISC_5)
            .name(FileUtils.translateColorsLegacy("&3Setup Music"))
            .lore(FileUtils.translateColorsLegacy("&eSetup the music"), FileUtils.translateColorsLegacy("&efor this event.")).build()
        mainInventory.addItem(musicItem)

        val scoreboardItem = ItemBuilder(Material.WHITE_BANNER)
            .name(FileUtils.translateColorsLegacy("&3Setup Scoreboard"))
            .lore(FileUtils.translateColorsLegacy("&eSetup the scoreboard"), FileUtils.translateColorsLegacy("&efor this event.")).build()
        mainInventory.addItem(scoreboardItem)

        // Kit-based games get a wooden sword here. The kit menu's own items are iron swords, which
        // the router treats as Setup Game Kit.
        if (type in listOf("capture", "fight", "sumo", "topkiller", "sheepwars")) {
            val gamekitItem = ItemBuilder(Material.WOODEN_SWORD)
                .name(FileUtils.translateColorsLegacy("&3Setup Game Kit"))
                .lore(FileUtils.translateColorsLegacy("&eSetup the game kit"), FileUtils.translateColorsLegacy("&efor this event.")).build()
            mainInventory.addItem(gamekitItem)
        }

        if (type == "skywars") {
            val skywarsItems = ItemBuilder(Material.CHEST)
                .name(FileUtils.translateColorsLegacy("&3Setup Chest Items"))
                .lore(FileUtils.translateColorsLegacy("&eSetup the Chest loots"), FileUtils.translateColorsLegacy("&efor this event.")).build()
            mainInventory.addItem(skywarsItems)
        }

        if (type == "speedbuilders") {
            val speedbuildersItems = ItemBuilder(Material.BRICKS)
                .name(FileUtils.translateColorsLegacy("&3Setup Builds"))
                .lore(FileUtils.translateColorsLegacy("&eSetup the game builds"), FileUtils.translateColorsLegacy("&efor this event.")).build()
            mainInventory.addItem(speedbuildersItems)
        }

        // Each type listed here has a teleport-and-confirm branch in handleMainClick.
        if (type in listOf("frog", "runner", "skywars", "spleef", "spleeg")) {
            val saveMapItem = ItemBuilder(Material.STRUCTURE_VOID)
                .name(FileUtils.translateColorsLegacy("&3Save Game Map"))
                .lore(
                    FileUtils.translateColorsLegacy("&eSave the current map"),
                    FileUtils.translateColorsLegacy("&efor this event."),
                    FileUtils.translateColorsLegacy("&cMake sure to first setup the locations.")
                ).build()
            mainInventory.addItem(saveMapItem)
        }

        return mainInventory
    }

    /**
     * Turns a main-menu click into a section name and opens the matching menu. A material with no
     * case leaves the section empty, and the click does nothing. The map section does not open a
     * menu; it teleports the player and offers a command instead.
     */
    fun handleMainClick(player: Player, item: Material) {
        var section = ""

        when (item) {
            Material.COMPASS -> section = "locations"
            Material.BOOK -> section = "messages"
            Material.EMERALD -> section = "prize"
            Material.COMMAND_BLOCK -> section = "commands"
            Material.GREEN_BANNER -> section = "bossbar"
            Material.RED_WOOL -> section = "booleans"
            Material.PAPER -> section = "values"
            Material.MUSIC_DISC_5 -> section = "music"
            Material.WHITE_BANNER -> section = "scoreboard"
            Material.WOODEN_SWORD -> section = "kit"
            Material.CHEST -> section = "chest-loot"
            Material.BRICKS -> section = "buildings"
            // The barrier unregisters the editor, so the router ignores this player's later chest
            // clicks until a new editor is created.
            Material.BARRIER -> {
                SurfEvents.instance.currentEditors.remove(player)
                player.closeInventory()
            }

            Material.STRUCTURE_VOID -> {
                section = "map"
            }

            else -> {}
        }
        if (section == "") return
        if (section == "map") {
            when (type) {
                "skywars" -> {
                    val entrance = FileUtils.getLocationFromFile(fileName, "entrance")
                    player.teleport(entrance)
                    player.closeInventory()
                    VisualUtils.sendMinimessage(
                        "<red>Warning: This process can take some time depending on the size of the map" +
                                "<gold>\nClick <click:run_command:'/skywars $fileName setupmap confirm'><aqua>[Here]" +
                                "</aqua></click><gold>to confirm.\n<white><bold>Make sure to have set up the " +
                                "corner1 and corner2 locations before!", player
                    )
                    return
                }

                "runner" -> {
                    val entrance = FileUtils.getLocationFromFile(fileName, "entrance")
                    player.teleport(entrance)
                    player.closeInventory()
                    VisualUtils.sendMinimessage(
                        "<red>Warning: This process can take some time depending on the size of the map" +
                                "<gold>\nClick <click:run_command:'/runner $fileName setupmap confirm'><aqua>[Here]" +
                                "</aqua></click><gold>to confirm.\n<white><bold>Make sure to have set up the " +
                                "corner1 and corner2 locations before!", player
                    )
                    return
                }

                "spleef" -> {
                    val entrance = FileUtils.getLocationFromFile(fileName, "entrance")
                    player.teleport(entrance)
                    player.closeInventory()
                    VisualUtils.sendMinimessage(
                        "<red>Warning: This process can take some time depending on the size of the map" +
                                "<gold>\nClick <click:run_command:'/spleef $fileName setupmap confirm'><aqua>[Here]" +
                                "</aqua></click><gold>to confirm.\n<white><bold>Make sure to have set up the " +
                                "corner1 and corner2 locations before!", player
                    )
                    return
                }

                "spleeg" -> {
                    val entrance = FileUtils.getLocationFromFile(fileName, "entrance")
                    player.teleport(entrance)
                    player.closeInventory()
                    VisualUtils.sendMinimessage(
                        "<red>Warning: This process can take some time depending on the size of the map" +
                                "<gold>\nClick <click:run_command:'/spleeg $fileName setupmap confirm'><aqua>[Here]" +
                                "</aqua></click><gold>to confirm.\n<white><bold>Make sure to have set up the " +
                                "corner1 and corner2 locations before!", player
                    )
                    return
                }

                "frog" -> {
                    val entrance = FileUtils.getLocationFromFile(fileName, "corner1")
                    // Location.add changes the location in place and returns it, so the player
                    // lands one block above corner1.
                    player.teleport(entrance.add(0.0, 1.0, 0.0))
                    player.closeInventory()
                    VisualUtils.sendMinimessage(
                        "<aqua>- Saving the map:<yellow>Check if the arena is built correctly," +
                                " and when you are done, use:\n<green>/frog $fileName setuparena.<Aqua>" +
                                "\nOr <click:run_command:'/frog $fileName setuparena'><red>[Click Here]</click>",
                        player
                    )
                    return
                }
            }
            return
        }
        // Kit, chest-loot and buildings have fixed menus; every other section is built from the
        // edition resource for this type.
        val newInventory = when (section) {
            "kit" -> {
                kitSectionInventory()
            }

            "chest-loot" -> {
                chestLootSectionInventory()
            }

            "buildings" -> {
                buildSectionInventory()
            }

            else -> {
                buildSectionInventory(type, section)
            }
        }
        // The registry entry is removed before the old view closes and restored only after the new
        // one opens. Any click or close event raised in between therefore finds no editor for this
        // player; afterwards the entry points to this editor again.
        SurfEvents.instance.currentEditors.remove(player)
        player.closeInventory()
        player.openInventory(newInventory)
        SurfEvents.instance.currentEditors[player] = this
    }

    /**
     * Builds a 54-slot menu for one section of the bundled edition/<type>.yml. Each key under the
     * section becomes a lamp item named with that key, and the key is then read from the root of
     * minigameConfig, not from the section. The lore holds the resource's description lines, then
     * the current value. The resource must exist, and every value under the section must be a
     * list, or the !! or the cast throws.
     */
    private fun buildSectionInventory(type: String, section: String): Inventory {
        currentSection = section
        val sectionInventory = Bukkit.createInventory(null, 54, "Change $type $section")

        val editionFile = SurfEvents.instance.getResource("edition/$type.yml")
        val config = YamlConfiguration.loadConfiguration(editionFile!!.reader())
        val locationsSection = config.getConfigurationSection(section)

        if (locationsSection != null) {
            val values = locationsSection.getValues(true)

            // getValues(true) walks nested keys too. A nested section would appear as a
            // ConfigurationSection value and fail the list cast.
            for ((name, loreValues) in values) {
                loreValues as List<*>
                val item = ItemBuilder(Material.REDSTONE_LAMP)
                    .name(name).lore()
                    .build()

                val itemMeta = item.itemMeta
                itemMeta?.let {
                    val lore = it.lore ?: mutableListOf()
                    loreValues.forEach { loreString ->
                        if (loreString != null) {
                            lore.add(FileUtils.translateColorsLegacy(loreString as String))
                        }
                    }
                    lore.add(FileUtils.translateColorsLegacy("&aCurrent value:"))
                    // The value's kind decides how a click on this item edits it
                    val value = minigameConfig[name]
                    // A value with keys world, x, y, z, yaw and pitch is tagged location-player;
                    // one with only world, x, y and z is tagged location-block. A path missing
                    // from minigameConfig is null, shown as "null" and tagged string.
                    when (value) {
                        is List<*> -> {
                            lore.addAll(value.map { i -> FileUtils.translateColorsLegacy("- $i") })
                            // The tag written here is read back by the router's else branch and
                            // passed to handleSectionClick.
                            it.persistentDataContainer.set(
                                NamespacedKey(SurfEvents.instance, "configType"),
                                PersistentDataType.STRING, "list"
                            )
                        }

                        is ConfigurationSection -> {
                            var isPlayer = false
                            for (key in value.getKeys(false)) {
                                lore.add(FileUtils.translateColorsLegacy("&b$key: &r${value[key]}"))
                                if (key == "yaw" || key == "pitch") {
                                    isPlayer = true
                                }
                            }
                            if (isPlayer) {
                                it.persistentDataContainer.set(
                                    NamespacedKey(SurfEvents.instance, "configType"),
                                    PersistentDataType.STRING, "location-player"
                                )
                            } else {
                                it.persistentDataContainer.set(
                                    NamespacedKey(SurfEvents.instance, "configType"),
                                    PersistentDataType.STRING, "location-block"
                                )
                            }
                        }

                        is Boolean -> {
                            lore.add(FileUtils.translateColorsLegacy(value.toString()))
                            it.persistentDataContainer.set(
                                NamespacedKey(
                                    SurfEvents.instance,
                                    "configType"
                                ), PersistentDataType.STRING, "boolean"
                            )
                        }

                        is Number -> {
                            lore.add(FileUtils.translateColorsLegacy(value.toString()))
                            it.persistentDataContainer.set(
                                NamespacedKey(
                                    SurfEvents.instance,
                                    "configType"
                                ), PersistentDataType.STRING, "number"
                            )
                        }

                        else -> {
                            lore.add(FileUtils.translateColorsLegacy(value?.toString() ?: "null"))
                            it.persistentDataContainer.set(
                                NamespacedKey(SurfEvents.instance, "configType"),
                                PersistentDataType.STRING, "string"
                            )
                        }
                    }
                    itemMeta.lore = lore
                    item.itemMeta = itemMeta
                }
                sectionInventory.addItem(item)
            }
        }

        // Only these types get the Spawn Locations compass, and only in the locations section.
        if (section == "locations") {
            if (type in listOf("horserace", "boatrace", "quake", "skywars", "speedbuilders", "topkiller", "sheepwars")){
                val recoveryCompassItem = ItemBuilder(Material.RECOVERY_COMPASS)
                    .name("Spawn Locations")
                    .build()
                sectionInventory.addItem(recoveryCompassItem)
            }
        }

        val returnItem = ItemBuilder(Material.ARROW)
            .name("Return")
            .build()
        // Return is placed after the value items and always occupies the last slot.
        sectionInventory.setItem(53, returnItem)
        return sectionInventory
    }

    /**
     * Dispatches a tagged section item by its configType. Both location tags go to
     * handleLocationClick, which decides the form again from minigameConfig. Tags with no branch,
     * such as chest-loot, are ignored.
     */
    fun handleSectionClick(type: String, value: String) {
        when (type) {
            "location-player" -> handleLocationClick(player, value)
            "location-block" -> handleLocationClick(player, value)
            "number" -> handleNumberClick(player, value)
            "string" -> handleStringClick(player, value)
            "list" -> handleListClick(player, value)
            "boolean" -> handleBooleanClick(player, value)
        }
    }

    private fun handleLocationClick(player: Player, value: String) {
        VisualUtils.sendMinimessage(
            "<aqua>- Location Setup: \n" +
                    "<yellow>Go to the desired location to change this new location" +
                    " and type <white>done <yellow>on chat." +
                    " \n<yellow>Type <red>cancel <yellow>in chat to cancel the setup.",
            player
        )
        // Both yaw and pitch must already be present for the player form; otherwise done saves
        // block coordinates only.
        if (this.minigameConfig.contains("$value.yaw") && this.minigameConfig.contains("$value.pitch")) {
            EditingSessionManager.addToSession(player, EditorData(fileName, value, "location-player"))
        } else {
            EditingSessionManager.addToSession(player, EditorData(fileName, value, "location-block"))
        }
    }

    /**
     * Opens a string session and echoes the current value so it can be copied. A missing path
     * gives null, which prints as "null".
     */
    private fun handleStringClick(player: Player, value: String) {
        EditingSessionManager.addToSession(player, EditorData(fileName, value, "string"))
        VisualUtils.sendMinimessage(
            "<aqua>- Message Setup: " +
                    "\n<yellow>Write on chat the new value for this string: <white> " +
                    "\n<yellow>Type <red>cancel <yellow>in chat to cancel the setup." +
                    "\n<aqua>\nThe current values is:", player
        )
        VisualUtils.sendComponent(this.minigameConfig.getString(value).toString(), player)
    }

    /**
     * Opens a number session. The chat handler validates each reply and keeps the session open
     * until a valid number or cancel arrives.
     */
    private fun handleNumberClick(player: Player, value: String) {
        VisualUtils.sendMinimessage(
            "<aqua>- Value Setup: " +
                    "\n<yellow>Write on chat the new value for this number: <white> " +
                    "\n<yellow>Type <red>cancel <yellow>in chat to cancel the setup.\n<aqua>" +
                    "\nThe current values is:", player
        )
        EditingSessionManager.addToSession(player, EditorData(fileName, value, "number"))
        VisualUtils.sendComponent(this.minigameConfig.getString(value).toString(), player)
    }

    /**
     * Toggles the value at once, with no chat step. The current value comes from the in-memory
     * copy in configFiles, and !! throws if that copy is missing. getBoolean gives false for an
     * absent path, so the first click writes true. The flipped value goes to the reloaded file and
     * to the in-memory copy, then the section menu is rebuilt.
     */
    private fun handleBooleanClick(player: Player, value: String) {
        val configuration =
            SurfEvents.instance.configFiles[fileName]

        val currentValue = configuration?.getBoolean(value)!!
        val config =
            YamlConfiguration.loadConfiguration(
                File(
                    SurfEvents.instance.dataFolder,
                    "games/$fileName.yml"
                )
            )

        config[value] = !currentValue
        config.save(this.gameFile)

        configuration?.let {
            it[value] = !currentValue
        }

        player.closeInventory()
        VisualUtils.sendMinimessage("<green>Value updated!", player)
        returnToSectionInventory(player)
    }

    /**
     * Shows the current entries with clickable remove links and opens a list session. The session
     * gets its own list from getStringList, which the chat handler edits until done. The links
     * carry each entry's zero-based index.
     */
    private fun handleListClick(player: Player, value: String) {
        VisualUtils.sendMinimessage(
            "<aqua>- String list setup! " +
                    "\n<yellow>Add new values if you want." +
                    "\n<yellow>Type <white>done <yellow>on chat when you finish. " +
                    "\n<yellow>Type <red>cancel <yellow>in chat to cancel the setup." +
                    "\n<yellow>Type <dark_red>clear <yellow>to clear all the values" +
                    "\n<aqua>The current values are:", player
        )
        val currentList = this.minigameConfig.getStringList(value)
        currentList.forEachIndexed { i, it ->
            val msg = "<click:run_command:'/surfedition remove $i'><red>" +
                    "<hover:show_text:'<red>Click to Remove the message bellow'>[-]</hover></red> </click>"
            VisualUtils.sendMinimessage(msg, player)
            VisualUtils.sendComponent(it, player)
        }

        EditingSessionManager.addToSession(player, EditorData(fileName, value, "list", stringList = this.minigameConfig.getStringList(value)))
    }

    /**
     * Rebuilds whichever section menu was built last. Chat handlers reach it through runTask, and
     * handleBooleanClick calls it directly from the click event. The generic menu rereads
     * minigameConfig for its lore.
     */
    fun returnToSectionInventory(player: Player) {
        val inv = if (currentSection == "kit") {
            kitSectionInventory()
        } else if (currentSection == "chest-loot") {
            chestLootSectionInventory()
        } else {
            buildSectionInventory(type, currentSection)
        }

        player.openInventory(inv)
    }

    /**
     * Holds the set and check items for the first kit, plus a second pair for capture, sheepwars
     * and fight. The pairs differ only by the trailing 2 in their names, which the router reads.
     * The router matches these items by material before it looks at any configType tag.
     */
    private fun kitSectionInventory(): Inventory {
        currentSection = "kit"
        val kitInventory = Bukkit.createInventory(null, 18, "Change $type kit")

        val gamekitItem = ItemBuilder(Material.IRON_SWORD)
            .name(FileUtils.translateColorsLegacy("&3Setup Game Kit"))
            .lore(FileUtils.translateColorsLegacy("&eSetup the kit used"), FileUtils.translateColorsLegacy("&ein this event.")).build()
        val gamekitMeta = gamekitItem.itemMeta
        gamekitMeta?.persistentDataContainer?.set(
            NamespacedKey(SurfEvents.instance, "configType"),
            PersistentDataType.STRING,
            "kit"
        )
        gamekitItem.itemMeta = gamekitMeta
        kitInventory.addItem(gamekitItem)

        val checkGamekitItem = ItemBuilder(Material.ENDER_EYE)
            .name(FileUtils.translateColorsLegacy("&3Check Game Kit"))
            .lore(FileUtils.translateColorsLegacy("&eCheck the current kit used"), FileUtils.translateColorsLegacy("&ein this event.")).build()
        val checkGamekitMeta = checkGamekitItem.itemMeta
        checkGamekitMeta?.persistentDataContainer?.set(
            NamespacedKey(SurfEvents.instance, "configType"),
            PersistentDataType.STRING,
            "kit"
        )
        checkGamekitItem.itemMeta = checkGamekitMeta
        kitInventory.addItem(checkGamekitItem)

        if (type == "capture" || type == "sheepwars" || type == "fight") {
            val gamekitItem2 = ItemBuilder(Material.IRON_SWORD)
                .name(FileUtils.translateColorsLegacy("&3Setup Game Kit 2"))
                .lore(FileUtils.translateColorsLegacy("&eSetup the kit used"), FileUtils.translateColorsLegacy("&ein this event.")).build()
            val gamekitMeta2 = gamekitItem2.itemMeta
            gamekitMeta2?.persistentDataContainer?.set(
                NamespacedKey(SurfEvents.instance, "configType"),
                PersistentDataType.STRING,
                "kit"
            )
            gamekitItem2.itemMeta = gamekitMeta2
            kitInventory.addItem(gamekitItem2)

            val checkGamekitItem2 = ItemBuilder(Material.ENDER_EYE)
                .name(FileUtils.translateColorsLegacy("&3Check Game Kit 2"))
                .lore(FileUtils.translateColorsLegacy("&eCheck the current kit used"), FileUtils.translateColorsLegacy("&ein this event.")).build()
            val checkGamekitMeta2 = checkGamekitItem2.itemMeta
            checkGamekitMeta2?.persistentDataContainer?.set(
                NamespacedKey(SurfEvents.instance, "configType"),
                PersistentDataType.STRING,
                "kit"
            )
            checkGamekitItem2.itemMeta = checkGamekitMeta2
            kitInventory.addItem(checkGamekitItem2)
        }

        val returnItem = ItemBuilder(Material.ARROW)
            .name("Return")
            .build()
        kitInventory.setItem(17, returnItem)
        return kitInventory
    }

    /**
     * The chest-loot menu reuses the "Change <type> kit" title, so its clicks go through the same
     * router branch as the kit menu. Its chest, ender chest and blaze powder items have no
     * material case there, so they fall to the tagged-item path with the chest-loot tag.
     */
    private fun chestLootSectionInventory(): Inventory {
        currentSection = "chest-loot"
        val chestInventory = Bukkit.createInventory(null, 18, "Change $type kit")

        val gamekitItem = ItemBuilder(Material.CHEST)
            .name(FileUtils.translateColorsLegacy("&3Regular chest loot"))
            .lore(FileUtils.translateColorsLegacy("&eSetup the possible items"), FileUtils.translateColorsLegacy("&efor the regular chest loot.")).build()
        val gamekitMeta = gamekitItem.itemMeta
        gamekitMeta?.persistentDataContainer?.set(
            NamespacedKey(SurfEvents.instance, "configType"),
            PersistentDataType.STRING,
            "chest-loot"
        )
        gamekitItem.itemMeta = gamekitMeta
        chestInventory.addItem(gamekitItem)

        val checkItem = ItemBuilder(Material.BLAZE_POWDER)
            .name(FileUtils.translateColorsLegacy("Regular chest loot"))
            .lore(FileUtils.translateColorsLegacy("&Remove items from this loot.")).build()
        val checkMeta = checkItem.itemMeta
        checkMeta?.persistentDataContainer?.set(
            NamespacedKey(SurfEvents.instance, "configType"),
            PersistentDataType.STRING,
            "chest-loot"
        )
        checkItem.itemMeta = checkMeta
        chestInventory.addItem(checkItem)

        val gamekitItem2 = ItemBuilder(Material.ENDER_CHEST)
            .name(FileUtils.translateColorsLegacy("&3Center chest loot"))
            .lore(FileUtils.translateColorsLegacy("&eSetup the possible items"), FileUtils.translateColorsLegacy("&efor the center chest loot.")).build()
        val gamekitMeta2 = gamekitItem2.itemMeta
        gamekitMeta2?.persistentDataContainer?.set(
            NamespacedKey(SurfEvents.instance, "configType"),
            PersistentDataType.STRING,
            "chest-loot"
        )
        gamekitItem2.itemMeta = gamekitMeta2
        chestInventory.addItem(gamekitItem2)

        val checkItem2 = ItemBuilder(Material.BLAZE_POWDER)
            .name(FileUtils.translateColorsLegacy("Center chest loot"))
            .lore(FileUtils.translateColorsLegacy("&Remove items from this loot.")).build()
        val checkMeta2 = checkItem2.itemMeta
        checkMeta2?.persistentDataContainer?.set(
            NamespacedKey(SurfEvents.instance, "configType"),
            PersistentDataType.STRING,
            "chest-loot"
        )
        checkItem2.itemMeta = checkMeta2
        chestInventory.addItem(checkItem2)


        val returnItem = ItemBuilder(Material.ARROW)
            .name("Return")
            .build()
        chestInventory.setItem(17, returnItem)
        return chestInventory
    }


    /**
     * Buildings menu with add, delete and check items, whose materials the router handles
     * directly. Unlike the other menu builders, this one leaves currentSection unchanged.
     */
    private fun buildSectionInventory(): Inventory {
        val buildInventory = Bukkit.createInventory(null, 18, "Change $type buildings")

        val addItem = ItemBuilder(Material.BRICK_WALL)
            .name(FileUtils.translateColorsLegacy("&3Add new building"))
            .lore(FileUtils.translateColorsLegacy("&eTeleport to the setup location"), FileUtils.translateColorsLegacy("&eand start building a new building.")).build()
        val addMeta = addItem.itemMeta
        addMeta?.persistentDataContainer?.set(
            NamespacedKey(SurfEvents.instance, "configType"),
            PersistentDataType.STRING,
            "building"
        )
        addItem.itemMeta = addMeta
        buildInventory.addItem(addItem)

        val removeItem = ItemBuilder(Material.RED_DYE)
            .name(FileUtils.translateColorsLegacy("&3Delete building"))
            .lore(FileUtils.translateColorsLegacy("&eTeleport to the setup location"), FileUtils.translateColorsLegacy("&eand check the building to delete.")).build()
        val removeMeta = removeItem.itemMeta
        removeMeta?.persistentDataContainer?.set(
            NamespacedKey(SurfEvents.instance, "configType"),
            PersistentDataType.STRING,
            "building"
        )
        removeItem.itemMeta = removeMeta
        buildInventory.addItem(removeItem)

        val checkItem = ItemBuilder(Material.SPYGLASS)
            .name(FileUtils.translateColorsLegacy("&3Check building"))
            .lore(FileUtils.translateColorsLegacy("&eTeleport to the setup location"), FileUtils.translateColorsLegacy("&eand check a building.")).build()
        val checkMeta = checkItem.itemMeta
        checkMeta?.persistentDataContainer?.set(
            NamespacedKey(SurfEvents.instance, "configType"),
            PersistentDataType.STRING,
            "building"
        )
        checkItem.itemMeta = checkMeta
        buildInventory.addItem(checkItem)

        val returnItem = ItemBuilder(Material.ARROW)
            .name("Return")
            .build()
        buildInventory.setItem(17, returnItem)
        return buildInventory
    }

    fun buildingsListInventory(title: String): Inventory {
        val buildsInventory = Bukkit.createInventory(null, 54, title)
        val file = File(SurfEvents.instance.dataFolder, "data/$fileName/builds")

        if (file.exists()) {
            val list = file.listFiles()?.toList()
            val pageSize = 45
            val startIndex = currentBuildPage * pageSize
            // With 100 files on page 2, startIndex is 90 and endIndex is min(135, 100) = 100,
            // giving ten entries. startIndex must not exceed the file count, or subList throws;
            // the router's Next check keeps it in range.
            val endIndex = (startIndex + pageSize).coerceAtMost(list?.size ?: 0)
            val pagedList = list?.subList(startIndex, endIndex)

            pagedList?.forEach { buildFile ->
                val name = buildFile.name
                val buildItem = ItemBuilder(Material.PAPER)
                    .name(name.removeSuffix(".json")).build()
                buildsInventory.addItem(buildItem)
            }

            val previousItem = ItemBuilder(Material.SPECTRAL_ARROW)
                .name("Previous Page").build()
            val nextItem = ItemBuilder(Material.SPECTRAL_ARROW)
                .name("Next Page").build()
            buildsInventory.setItem(45, previousItem)
            buildsInventory.setItem(53, nextItem)
        }
        return buildsInventory
    }

    /**
     * Shows one page of items in slots 0 to 44, with Previous at 45, a hint at 49 and Next at 53.
     * The title puts the colour-translated type between "Skywars" and "Items", which is how the
     * router recognises it.
     */
    fun lootListInventory(items: List<ItemStack>, page: Int, type: String): Inventory {
        val inventory = Bukkit.createInventory(
            null,
            54,
            FileUtils.translateColorsLegacy("Skywars $type Items")
        )

        val itemsPerPage = 45
        val startIndex = page * itemsPerPage
        // For example, 50 items on page 1 give startIndex 45 and endIndex 50, so slots 0 to 4 show
        // items 45 to 49. startIndex must not exceed items.size, or subList throws; the router
        // rolls back any page that would.
        val endIndex = (startIndex + itemsPerPage).coerceAtMost(items.size)

        val subList = items.subList(startIndex, endIndex)

        subList.forEachIndexed { index, item ->
            inventory.setItem(index, item)
        }

        // The arrow names are set plainly, with no colour codes, so they equal "Previous" and
        // "Next" exactly as the router compares them.
        val previousItem = ItemStack(Material.ARROW).apply {
            itemMeta = itemMeta?.apply {
                setDisplayName("Previous")
            }
        }
        inventory.setItem(45, previousItem)

        val nextItem = ItemStack(Material.ARROW).apply {
            itemMeta = itemMeta?.apply {
                setDisplayName("Next")
            }
        }
        inventory.setItem(53, nextItem)

        val hintItem = ItemBuilder(Material.PAPER)
            .name(FileUtils.translateColorsLegacy("Click on the item to remove it")).build()
        inventory.setItem(49, hintItem)
        return inventory
    }
}
