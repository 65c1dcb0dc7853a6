/*
 * Lets an admin record firework spawn points by standing on blocks and typing words in chat, then
 * saves them as strings in the plugin config. setupLocations(sender, gameName) starts a session:
 * it puts the admin into adminsEditing and registers this object as a listener. While that holds,
 * the chat handler swallows the admin's messages and acts on "add", "done" or "cancel". Quitting
 * mid-session also ends it. Every way a session ends clears the shared location set and the
 * adminsEditing map. Cancel and quit also unregister both handlers; done unregisters them at once
 * and clears the set and map in a later main-thread task.
 */
package me.elmemex.surfevents.events.custom

import java.io.File
import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.Functions
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerQuitEvent

object FireworkLocationsEvents : Listener {
    /**
     * Block-snapped points gathered during a session; being a set, adding the same block twice
     * keeps one entry.
     */
    val setupLocations = mutableSetOf<Location>()

    @EventHandler
    fun editingEvent(event: AsyncPlayerChatEvent) {
        // Only players put in the map by setupLocations have their chat intercepted; everyone
        // else's chat passes through untouched.
        if (SurfEvents.instance.adminsEditing.containsKey(event.player)) {
            // Cancelled so the typed command words never reach public chat, including text that
            // matches no command.
            event.isCancelled = true
            val message: String = event.message
            // Drop a leading colour code before matching the command
            val msg = if (message.startsWith("§")) {
                // Removes the section sign and the single code character after it, so "§aadd"
                // becomes "add".
                message.substring(2)
            } else {
                message
            }

            when (msg) {
                "cancel" -> {
                    setupLocations.clear()
                    event.player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&b[SurfEvents] &fYou've cancelled the configuration of Quake respawn locations."))
                    // Clears the whole map, not only this player's entry.
                    SurfEvents.instance.adminsEditing.clear()
                    // Removes both handlers of this object, so a new session needs another call to
                    // setupLocations.
                    HandlerList.unregisterAll(this)
                    return
                }

                "add" -> {
                    // Block location drops the fractional coordinates, so points are whole-block
                    // positions.
                    val location = event.player.location.block.location
                    setupLocations.add(location)
                    event.player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&b[SurfEvents] &fNew Location added to fireworks. Total: " + setupLocations.size + '.'))
                    return
                }

                "done" -> {
                    event.player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&b[SurfEvents] &fQuake respawn locations setup complete. Total of locations: " + setupLocations.size))
                    // adminsEditing is left intact here because the scheduled task below reads the
                    // game name from it.
                    HandlerList.unregisterAll(this)

                    // Chat arrives off the main thread; the save, the menu and the shared set
                    // and map are handled on the main thread.
                    Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable {
                        val gameName = SurfEvents.instance.adminsEditing[event.player]
                        // Any existing locations.json for this game is deleted, whether or not new
                        // points were added.
                        val file = File(SurfEvents.instance.dataFolder, "data/$gameName/locations.json")
                        if (file.exists()) {
                            file.delete()
                        }

                        // With no points added, nothing is written and no menu opens, but the
                        // session state is still cleared below.
                        if (setupLocations.isNotEmpty()) {
                            val stringList = mutableListOf<String>()
                            for (loc in setupLocations) {
                                stringList.add(Functions.locationToString(loc))
                            }

                            SurfEvents.instance.config.set("finishing-phase.firework-locations", stringList)
                            SurfEvents.instance.saveConfig()

                            VisualUtils.sendMinimessage("<green>Location setup successfully done.", event.player)
                            // The menu arrives through a future whose callback thread isn't fixed,
                            // so opening the inventory is scheduled back onto the main thread.
                            SurfEvents.generalMenu.sectionInventory("finishing-phase").thenAccept {
                                Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable { event.player.openInventory(it) })
                            }
                        }

                        setupLocations.clear()
                        SurfEvents.instance.adminsEditing.clear()
                    })
                }
            }
        }
    }

    @EventHandler
    fun editorQuit(event: PlayerQuitEvent) {
        // Quits by players who are not editing leave any running session alone.
        if (!SurfEvents.instance.adminsEditing.isEmpty()) {
            if (SurfEvents.instance.adminsEditing.containsKey(event.player)) {
                SurfEvents.instance.adminsEditing.clear()
                HandlerList.unregisterAll(this)
                setupLocations.clear()
                println(
                    "[SurfEvents] " + event.player.name + " left the server while editing firework locations, the configuration was cancelled."
                )
            }
        }
    }

    /**
     * The map entry is written before registering, so the first chat message after this call is
     * already recognised.
     */
    fun setupLocations(sender: Player, gameName: String) {
        SurfEvents.instance.adminsEditing[sender] = gameName
        SurfEvents.instance.server.pluginManager.registerEvents(this, SurfEvents.instance)
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
            "&b[SurfEvents] &fYou're now setting up the locations of the fireworks. Go to a location and type " +
                    "<&aadd&f> in chat (without <> brackets). When you have finished, just type <&edone&f> again." +
                    " If you want to cancel this configuration, type <&ccancel&f> (without <> brackets)"))
    }

}
