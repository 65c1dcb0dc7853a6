/*
 * Runs an admin's chat-based setup of boat race spawn locations. While the chatting player is a
 * key in adminsEditing, each of their chat messages is cancelled and read as a command. "add"
 * appends the player's current location to BoatRaceMinigame.setupLocations, and "cancel" discards
 * the collected locations. "done" writes them as JSON to data/<adminsEditing value>/locations.json
 * through an async task. Both ending commands, and the editor leaving the server, clear
 * adminsEditing and unregister this listener, so it must be registered again before the next
 * session.
 */
package me.elmemex.surfevents.events

import java.io.File

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.games.BoatRaceMinigame
import me.elmemex.surfevents.tasks.AsyncTasks

import org.bukkit.ChatColor
import org.bukkit.event.EventHandler
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerQuitEvent

object BoatRaceEditionEvent : Listener {

    @EventHandler
    fun playerChat(event: AsyncPlayerChatEvent) {
        // Other players' chat passes through untouched; only keys of adminsEditing are
        // intercepted.
        if (SurfEvents.instance.adminsEditing.containsKey(event.player)) {
            event.isCancelled = true
            // Drops the first two characters when the message starts with §, so "§fadd" becomes
            // "add". Any other text is matched as typed and case-sensitive, and unknown words are
            // simply swallowed because the event is already cancelled.
            val msg: String = if (event.message.startsWith("§"))
                event.message.substring(2) else event.message
            when (msg) {
                "cancel" -> {
                    BoatRaceMinigame.setupLocations.clear()
                    event.player.sendMessage(
                        ChatColor.translateAlternateColorCodes(
                            '&',
                            "&b[SurfEvents] &fYou've cancelled the configuration of boatrace spawn locations."
                        )
                    )
                    // Clears every entry in adminsEditing, not only this player's.
                    SurfEvents.instance.adminsEditing.clear()
                    // Unregisters this listener from all events, so the quit handler below stops
                    // firing as well.
                    HandlerList.unregisterAll(this)
                }

                "add" -> {
                    BoatRaceMinigame.setupLocations.add(event.player.location)
                    event.player.sendMessage(
                        ChatColor.translateAlternateColorCodes(
                            '&',
                            "&b[SurfEvents] &fNew Location added to boatrace. Total: ${BoatRaceMinigame.setupLocations.size}."
                        )
                    )
                }

                "done" -> {
                    event.player.sendMessage(
                        ChatColor.translateAlternateColorCodes(
                            '&',
                            "&b[SurfEvents] &fBoatrace spawn locations setup complete. Total of locations: ${BoatRaceMinigame.setupLocations.size}"
                        )
                    )
                    // Must be read before adminsEditing is cleared on the next line; after the
                    // clear the lookup returns null, and the path would become
                    // "data/null/locations.json".
                    val relativePath = "data/${SurfEvents.instance.adminsEditing[event.player]}/locations.json"
                    SurfEvents.instance.adminsEditing.clear()
                    HandlerList.unregisterAll(this)
                    // Any existing file is deleted first, so the async write starts from nothing.
                    val file = File(SurfEvents.instance.dataFolder, relativePath)
                    if (file.exists()) {
                        file.delete()
                    }
                    // The lambda serializes setupLocations and only then clears it; clearing the
                    // list before the lambda runs would leave an empty list to write.
                    AsyncTasks.createJsonAsync(relativePath) {
                        BoatRaceMinigame.locationListToJson(
                            File(SurfEvents.instance.dataFolder, relativePath),
                            BoatRaceMinigame.setupLocations
                        )
                        BoatRaceMinigame.setupLocations.clear()
                    }
                    SurfEvents.instance.adminsEditing.clear()
                }
            }
        }
    }

    /**
     * Event called when a player disconnects.
     * Cancels the ongoing configuration if that player was editing.
     */
    @EventHandler
    fun editorQuit(event: PlayerQuitEvent) {
        // Only a quitting editor ends the session; a quitting non-editor leaves the setup running.
        if (!SurfEvents.instance.adminsEditing.isEmpty()) {
            if (SurfEvents.instance.adminsEditing.containsKey(event.player)) {
                SurfEvents.instance.adminsEditing.clear()
                HandlerList.unregisterAll(this)
                BoatRaceMinigame.setupLocations.clear()
                println("[SurfEvents] ${event.player.name} left the server while editing skywars/, the configuration was cancelled.")
            }
        }
    }

}
