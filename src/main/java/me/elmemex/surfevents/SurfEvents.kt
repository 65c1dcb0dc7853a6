/*
 * Acts as the plugin's entry point. Construction publishes the single plugin instance and a
 * GeneralMenu through the companion object, and onEnable then wires everything up in a fixed
 * order. It detects Paper, writes the default config, loads game files and win data, sets flags
 * for optional plugins found on the server, and registers command executors and listeners. Last,
 * it reads config switches and can refresh config files against bundled defaults. The public
 * fields hold shared state, and onDisable only closes the Adventure audience.
 */
package me.elmemex.surfevents

import java.io.File
import me.elmemex.surfevents.commands.BoatRaceCommand
import me.elmemex.surfevents.commands.EditionCommand
import me.elmemex.surfevents.commands.EventCommand
import me.elmemex.surfevents.commands.EventsCommand
import me.elmemex.surfevents.commands.SpleefCommand
import me.elmemex.surfevents.commands.SumoCommand
import me.elmemex.surfevents.commands.SurfEventsCommand
import me.elmemex.surfevents.commands.TopkillerCommand
import me.elmemex.surfevents.data.DateClass
import me.elmemex.surfevents.data.PlayerStatsManager
import me.elmemex.surfevents.enums.GameFile
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.events.commons.JoinEvent
import me.elmemex.surfevents.tasks.AsyncTasks
import me.elmemex.surfevents.tasks.ScheduleTasks
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.Functions
import me.elmemex.surfevents.utils.JsonUtils
import me.elmemex.surfevents.utils.LogSystem
import me.elmemex.surfevents.utils.MiniGame
import me.elmemex.surfevents.utils.SurfEventsExpansion
import me.elmemex.surfevents.utils.VaultUtils
import me.elmemex.surfevents.visual.ConfigEditor
import me.elmemex.surfevents.visual.EventsInventory
import me.elmemex.surfevents.visual.GeneralMenu
import me.elmemex.surfevents.visual.ListEvents
import net.kyori.adventure.platform.bukkit.BukkitAudiences
import net.milkbowl.vault.economy.Economy
import org.bukkit.Bukkit
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin

class SurfEvents : JavaPlugin() {
    companion object {
        /**
         * Assigned in the init block, so it is set as soon as the server constructs the plugin,
         * before onEnable runs; reading it before construction throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: SurfEvents
        lateinit var generalMenu: GeneralMenu
    }

    var currentMinigame: MiniGame? = null
    val adminsEditing = mutableMapOf<Player, String>()
    var vault: Boolean = false
    var papi: Boolean = false
    /**
     * Each entry pairs a string with a DateClass.
     */
    val scheduledTasks : MutableList<Pair<String, DateClass>> = mutableListOf()
    val configFiles: MutableMap<String, YamlConfiguration> = mutableMapOf()
    var useMinimessage: Boolean = false
    var econ: Economy? = null
    var worldEdit: Boolean = false
    var audience: BukkitAudiences? = null
    /**
     * Starts true but is overwritten in onEnable from enable-schedule-viewer, so this default only
     * holds until the config is read.
     */
    var scheduleViewer: Boolean = true
    var currentEditors: MutableMap<Player, ConfigEditor> = mutableMapOf()
    var tab: Boolean = false
    var eventList: ListEvents? = null
    /**
     * Starts true and is likewise replaced by debug-messages during onEnable.
     */
    var debug: Boolean = true
    var restoring: Boolean = false
    var mapping: Boolean = false
    var multiInventories: Boolean = false
    var statsManager: PlayerStatsManager? = null
    var logSystem: LogSystem? = null
    var paper: Boolean = false

    init {
        instance = this
        generalMenu = GeneralMenu()
    }

    override fun onEnable() {
        audience = BukkitAudiences.create(this)
        eventList = ListEvents()
        if (Functions.isPaperServer()) { //Minimessage is only allowed on Paper servers
            Bukkit.getLogger().info("This server is running Paper.")
            paper = true
        } else {
            Bukkit.getLogger().info("This server is NOT running Paper.")
        }
        // Must run before any config lookup below, so that a first start writes config.yml from
        // the bundled default and the keys exist.
        saveDefaultConfig()
        AsyncTasks.reloadGameFilesAsync() //Get all the gamefiles into the plugin.
        val winsPath = "data/wins.json"
        val jsonFile = File(dataFolder, winsPath)
        // Only creates wins.json when it is missing, so existing win records are left untouched.
        if (!jsonFile.exists()) {
            AsyncTasks.createJsonAsync(winsPath)
        }

        /*
        * HOOKS
         */

        if (server.pluginManager.getPlugin("Vault") != null
        ) { //Just hooks the plugin with vault if it's installed
            // Each hook flag is set purely from whether the named plugin is installed, and other
            // code can branch on it.
            vault = true
            VaultUtils().setupEconomy()
            logger.info("Vault hooked!")
        } else {
            logger.info("Vault not found. It seems like you don't wanna give cool prizes for your players :/")
        }
        if (server.pluginManager.getPlugin("PlaceholderAPI") != null
        ) { //Just hooks the plugin with placeholderapi if it's installed
            papi = true
            SurfEventsExpansion().register()
            logger.info("PlaceholderAPI hooked!")
        } else {
            logger.info("PlaceholderAPI not found. You must download it to enable the use of placeholders in this plugin.")
        }
        if (server.pluginManager.getPlugin("WorldEdit") != null
        ) { //Just hooks the plugin with worldedit if it's installed
            worldEdit = true
            logger.info("World Edit found. Enabling some extra stuff for the events")
        } else {
            logger.info("World Edit not found. What kind of person are you???")
        }
        if (server.pluginManager.getPlugin("NoteBlockAPI") != null
        ) { //Only reports that noteblockapi is installed
            logger.info("NoteBlockAPI found! Unfortunately, this feature is only available on the premium version.")
        }
        if (server.pluginManager.getPlugin("TAB") != null
        ) { //Just hooks the plugin with tab if it's installed
            tab = true
            logger.info("TAB plugin hooked!")
        }
        if (server.pluginManager.getPlugin("Multiverse-Inventories") != null
        ) { //Just hooks the plugin with multiverse-inventories if it's installed
            logger.info("Multiverse inventories plugin hooked!")
            multiInventories = true
        }

        // The stats manager and the JSON reader are both given the same data/wins path.
        statsManager = PlayerStatsManager("data/wins")
        JsonUtils.readPlayerRecordsFromJson("data/wins")
        MinigameType.cacheConstructors()

        /*
        *  COMMANDS
         */

        getCommand("event")?.setExecutor(EventCommand)
        // getCommand returns null when the name is not declared in plugin.yml, and the safe call
        // then skips that executor without an error.
        getCommand("topkiller")?.setExecutor(TopkillerCommand)
        getCommand("sumo")?.setExecutor(SumoCommand)
        getCommand("events")?.setExecutor(EventsCommand)
        getCommand("surfedition")?.setExecutor(EditionCommand)
        getCommand("spleef")?.setExecutor(SpleefCommand)
        getCommand("surfevents")?.setExecutor(SurfEventsCommand)
        getCommand("boatrace")?.setExecutor(BoatRaceCommand)

        /*
        *  REGISTER EVENTS
         */

        server.pluginManager.registerEvents(JoinEvent, this)
        server.pluginManager.registerEvents(EventsInventory(), this)
        server.pluginManager.registerEvents(ConfigEditor, this)
        server.pluginManager.registerEvents(ListEvents(), this)
        server.pluginManager.registerEvents(GeneralMenu, this)

        /*
        * OTHER
         */

        if (config.getBoolean("schedule-enabled")) {
        ScheduleTasks.scheduleSystem()
        }

        // MiniMessage is forced off on non-Paper servers, so use-minimessage: true only takes
        // effect when paper was set above.
        useMinimessage = if (paper) config.getBoolean("use-minimessage") else  false
        scheduleViewer = config.getBoolean("enable-schedule-viewer")
        debug = config.getBoolean("debug-messages")

        // The explicit false default means a config without log-system.enabled keeps logging off.
        if (config.getBoolean("log-system.enabled", false)) {
            LogSystem.start()
            logSystem?.deleteFiles()
        }

        //Update the config and all gamefiles
        if (config.getBoolean("update-gamefiles", false)) {
            FileUtils.updateConfigWithDefaults(File(dataFolder, "config.yml"), "config.yml")
            // listFiles returns null when the games folder does not exist, and the safe call then
            // updates no game files.
            File(dataFolder, "games").listFiles()?.forEach {
                // A file without event-type is treated as spleef. The value is upper-cased, so for
                // example "sumo" becomes "SUMO" for GameFile.valueOf. valueOf throws
                // IllegalArgumentException for any name with no matching constant, which ends
                // onEnable early.
                val type = YamlConfiguration.loadConfiguration(it).getString("event-type", "spleef").toString().uppercase()
                FileUtils.updateConfigWithDefaults(it, "gamefiles/" + GameFile.valueOf(type).type)
            }
        }
    }

    override fun onDisable() {
        // Uses a safe call because audience stays null if onEnable never assigned it.
        audience?.close()
    }
}
