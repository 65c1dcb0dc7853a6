package me.elmemex.surfevents.events

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.games.TopkillerMinigame
import me.elmemex.surfevents.tasks.AsyncTasks
import org.bukkit.ChatColor
import org.bukkit.event.EventHandler
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerQuitEvent
import java.io.File

object TopkillerEditionEvents : Listener
{


    /**
     * Triggered when a player sends a message. The message is cancelled.
     * The plugin will check if the player sent any of the keywords in order to add a location, cancel the edition or finish
     * the setup process and save the changes.
     *
     * @param event The [AsyncPlayerChatEvent] that is called when the player sends a chat message.
     */
    @EventHandler
    fun addLocationEvent(event: AsyncPlayerChatEvent) {
        // Only the editing admin's messages are cancelled; other players keep chatting.
        if (!SurfEvents.instance.adminsEditing.containsKey(event.player)) return
        event.isCancelled = true
        // A message starting with "§" has its first two characters dropped, stripping a leading
        // colour code before matching a keyword.
        val msg: String = if (event.message.startsWith("§")) {
            event.message.substring(2)
        } else event.message
        when (msg) {
            "add" -> {
                TopkillerMinigame.setupLocations.add(event.player.location)
                event.player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&b[SurfEvents] &fNew Location added to topkiller. Total: " + TopkillerMinigame.setupLocations.size + "."))
            }
            "done" -> {
                event.player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&b[SurfEvents] &fTopkiller spawn locations setup complete. Total of locations: " + TopkillerMinigame.setupLocations.size))
                // Unregistering right away stops further keywords from being handled while the
                // save runs asynchronously.
                HandlerList.unregisterAll(this)
                val gameName = SurfEvents.instance.adminsEditing[event.player]
                val file = File(SurfEvents.instance.dataFolder, "data/" + gameName + "/locations.json")
                // An existing locations file is deleted before the async write recreates it.
                if (file.exists()) {
                    file.delete()
                }
                AsyncTasks.createJsonAsync("data/" + gameName + "/locations.json") {
                    TopkillerMinigame.locationListToJson(File(SurfEvents.instance.dataFolder, "data/" + gameName + "/locations.json"), TopkillerMinigame.setupLocations)
                    // The shared list is cleared only after it has been written, so clearing it
                    // earlier would save an empty list.
                    TopkillerMinigame.setupLocations.clear()
                }
                // All editing sessions end here, not only this player's.
                SurfEvents.instance.adminsEditing.clear()
            }
            "cancel" -> {
                // Collected locations are thrown away without saving anything.
                TopkillerMinigame.setupLocations.clear()
                event.player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&b[SurfEvents] &fYou've cancelled the configuration of topkiller spawn locations."))
                SurfEvents.instance.adminsEditing.clear()
                HandlerList.unregisterAll(this)
            }
        }
    }


    /**
     * Triggered when a player leaves the server.
     * Checks if they were editing a [TopkillerMinigame] and then cancels the configuration.
     *
     * @param event The [PlayerQuitEvent] that is called when the player leaves the server.
     */
    @EventHandler
    fun editorQuit(event: PlayerQuitEvent) {
        // Ends setup only when the leaving player is an editor; it clears every editor entry and
        // the collected locations and unregisters the listener.
        if (!SurfEvents.instance.adminsEditing.isEmpty() && SurfEvents.instance.adminsEditing.containsKey(
                        event.player)) {
            SurfEvents.instance.adminsEditing.clear()
            HandlerList.unregisterAll(this)
            TopkillerMinigame.setupLocations.clear()
            println("[SurfEvents] " + event.player.name + " left the server while editing topkiller, the " +
                    "configuration was cancelled.")
        }
    }
}
