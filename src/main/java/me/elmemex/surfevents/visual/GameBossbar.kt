package me.elmemex.surfevents.visual

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.AdventureUtils

import net.kyori.adventure.bossbar.BossBar
import net.kyori.adventure.text.Component

import org.bukkit.entity.Player

class GameBossbar {
    var currentMessage: String = ""
    /**
     * Starts full, at 1.0. Adventure accepts progress values from 0 to 1.
     */
    private var progress: Float = 1f
    /**
     * Requires a current minigame to exist at construction, otherwise the non-null assertion
     * throws. An unknown color name makes valueOf throw.
     */
    var currentColor: BossBar.Color = BossBar.Color.valueOf(
        SurfEvents.instance.currentMinigame!!.gameFile.getString("bossbar-color", "GREEN").toString().uppercase()
    )
    private val bossBar: BossBar = BossBar.bossBar(
        Component.text(), progress, currentColor, BossBar.Overlay.PROGRESS
    )

    /**
     * Method to update the BossBar name with new content,
     * parsing the currentMessage into a component.
     */
    fun updateName() {
        val message = VisualUtils.parseToComponent(currentMessage)
        bossBar.name(message)
    }

    /**
     * Add a player to the BossBar viewer list.
     */
    fun addViewer(player: Player) {
        // When no audience can be created for the player, nothing is added, and nothing fails.
        AdventureUtils.createAudience(player)?.let { bossBar.addViewer(it) }
    }

    /**
     * Remove a player from the BossBar viewer list.
     */
    fun removeViewer(player: Player) {
        AdventureUtils.createAudience(player)?.let { bossBar.removeViewer(it) }
    }

    /**
     * Remove the given players from the BossBar viewer list.
     */
    fun removeAll(players: List<Player>) {
        for (player in players) {
            removeViewer(player)
        }
    }
}
