/*
 * Manages the plugin's game files under the data folder: it creates them from bundled templates,
 * loads them into the plugin's configFiles map, and reads locations and colored text from them.
 * reloadGamesFiles refreshes the main config, its flags, the log system and the schedule, then
 * rebuilds configFiles from the games folder. loadCustomConfig and getLocationFromFile therefore
 * only see files loaded by the latest reload. The text helpers resolve PlaceholderAPI placeholders
 * when it is available, then apply colors.
 */
package me.elmemex.surfevents.utils

import me.clip.placeholderapi.PlaceholderAPI
import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.MinigameType
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Location
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File
import java.io.InputStreamReader

object FileUtils {

    /**
     * Read once when the object is first used, so SurfEvents.instance must already be set by then.
     */
    val plugin = SurfEvents.instance

    fun createConfig(type: MinigameType, name: String) {
        // Every type writes games/<name>.yml and fills in keys missing from the matching bundled
        // template, keeping existing values.
        when (type) {
            MinigameType.BLOCKPARTY -> updateConfigWithDefaults(File(plugin.dataFolder, "games/${name}.yml"), "gamefiles/blockparty.yml")
            MinigameType.PARKOUR -> updateConfigWithDefaults(File(plugin.dataFolder, "games/${name}.yml"), "gamefiles/parkour.yml")
            MinigameType.SPLEEF -> updateConfigWithDefaults(File(plugin.dataFolder, "games/${name}.yml"), "gamefiles/spleef.yml")
            MinigameType.PAINTBALL -> updateConfigWithDefaults(File(plugin.dataFolder, "games/${name}.yml"), "gamefiles/paintball.yml")
            MinigameType.TOPKILLER -> updateConfigWithDefaults(File(plugin.dataFolder, "games/${name}.yml"), "gamefiles/topkiller.yml")
            MinigameType.SUMO ->  updateConfigWithDefaults(File(plugin.dataFolder, "games/${name}.yml"), "gamefiles/sumo.yml")
            MinigameType.BOATRACE -> updateConfigWithDefaults(File(plugin.dataFolder, "games/${name}.yml"), "gamefiles/boatrace.yml")
        }
    }

    fun createJsonFile(filePath: String) {
        val file = File(plugin.dataFolder, filePath)
        // An existing file is left untouched.
        if (!file.exists()) {
            file.parentFile.mkdirs() // Ensure parent directories exist
            file.createNewFile() // Create empty file
        }
    }

    fun reloadGamesFiles() {
        SurfEvents.instance.reloadConfig()
        SurfEvents.instance.useMinimessage = SurfEvents.instance.config.getBoolean("use-minimessage")
        SurfEvents.instance.debug = SurfEvents.instance.config.getBoolean("debug-messages")

        if (SurfEvents.instance.config.getBoolean("log-system.enabled", false))LogSystem.start() else SurfEvents.instance.logSystem = null
        DataUtils.parseSchedule()

        // Cleared before reloading so that files deleted from disk drop out of the map.
        SurfEvents.instance.configFiles.clear()

        val gamesDir = File(plugin.dataFolder, "games")
        if (!gamesDir.exists()) {
            gamesDir.mkdirs()
        }

        gamesDir.listFiles()?.forEach { file ->
            if (file.extension == "yml") {
                YamlConfiguration.loadConfiguration(file)
                // The key is the lowercased file name without its extension, so "Spleef1.yml" is
                // stored as "spleef1".
                plugin.configFiles[file.name.replace(".yml", "").lowercase()] =
                    YamlConfiguration.loadConfiguration(file)
            }
        }
        println("All game files have been reloaded.")
    }

    fun loadCustomConfig(path: String): YamlConfiguration {
        // Throws NullPointerException if no file was loaded under this key.
        return plugin.configFiles[path]!!
    }

    fun replacePlaceholders(placeholdersMap: Pair<String,String>, string: String): String {
            // Replaces every occurrence of the first string with the second.
            return string.replace(placeholdersMap.first, placeholdersMap.second)
    }

    fun getLocationFromFile(filePath: String, location: String) : Location {
        val content = loadCustomConfig(filePath)
        // Reads <location>.world, .x, .y and .z, and any missing value throws. An unloaded world
        // name gives a Location with a null world.
        val world = content.getString("$location.world")!!
        val x = content.getString("$location.x")?.toDouble()!!
        val y = content.getString("$location.y")?.toDouble()!!
        val z = content.getString("$location.z")?.toDouble()!!
        return Location(Bukkit.getWorld(world), x, y, z)
    }

    fun translateColors(input: String): Component {
        // Placeholders are resolved through PlaceholderAPI only when it is present, as in
        // translateColorsLegacy.
        val replacedInput = if (SurfEvents.instance.papi) PlaceholderAPI.setPlaceholders(null, input) else input
        // The use-minimessage flag set in reloadGamesFiles picks the parser.
        return if (plugin.useMinimessage) AdventureUtils.parseToComponent(replacedInput)
        else AdventureUtils.parseToLegacy(replacedInput)
    }

    fun translateColorsLegacy(input: String): String {
        val replacedInput = if (SurfEvents.instance.papi) PlaceholderAPI.setPlaceholders(null, input) else input
        // Converts '&' codes to section-sign codes, so "&cHi" becomes red text.
        return ChatColor.translateAlternateColorCodes('&', replacedInput)
    }

    // Adds keys missing from the file using the bundled resource as defaults
    fun updateConfigWithDefaults(configFile: File, resource: String) {
        // Returns without creating anything if the template is not bundled.
        val defaultConfigStream = plugin.getResource(resource) ?: return
        val defaultConfig = YamlConfiguration.loadConfiguration(InputStreamReader(defaultConfigStream, Charsets.UTF_8))

        if (!configFile.exists())configFile.createNewFile()

        val currentConfig = YamlConfiguration.loadConfiguration(configFile)

        var updated = false
        // Walks every nested path, so a key missing deep inside an existing section is added
        // without touching its siblings.
        for (key in defaultConfig.getKeys(true)) {
            if (!currentConfig.contains(key)) {
                currentConfig.set(key, defaultConfig.get(key))
                updated = true
            }
        }

        // Saves only when a key was added, so files that are already complete are not rewritten.
        if (updated) {
            currentConfig.save(configFile)
            plugin.logger.info("Configuration file ${configFile.name} updated with missing default values.")
        }
    }

}
