/*
 * Tracks which players are editing and the EditorData each one is working on, keyed by the Player
 * object.
 */
package me.elmemex.surfevents.utils

import me.elmemex.surfevents.data.EditorData
import org.bukkit.entity.Player

object EditingSessionManager {

    private val sessions = mutableMapOf<Player, EditorData>()

    /**
     * Replaces any earlier session and closes the player's open inventory.
     */
    fun addToSession(player: Player, data: EditorData) {
        sessions[player] = data
        player.closeInventory()
    }

    fun removeSession(player: Player){
        sessions.remove(player)
    }

    fun isInSession(player: Player) :Boolean {
        return sessions.containsKey(player)
    }

    fun getSessionData(player: Player) :EditorData? {
        return sessions[player]
    }

}
