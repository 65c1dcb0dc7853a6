package me.elmemex.surfevents.events

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.games.ParkourMinigame
import org.bukkit.Material
import org.bukkit.Tag
import org.bukkit.block.Sign
import org.bukkit.block.sign.Side
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.player.PlayerInteractEvent

/**
 * The ParkourEvents class is responsible for handling and cancelling events that may happen during a parkour event.
 *
 */
object ParkourEvents : Listener {

    // Getting the static instance of the surf events plugin.
    val pluginInstance = SurfEvents.instance

    /**
     * Triggered when any player interacts. A player holding a blaze rod is teleported to their checkpoint when
     * checkpoints are enabled; otherwise only clicks on signs are handled.
     * Checks if the player clicking a sign is currently playing a ParkourMinigame, and then compares the lines of the
     * clicked sign (front, then back) with the minigame's sign lines.
     * If all the lines in the sign match, the game is finished with the player as winner.
     * @param event The [PlayerInteractEvent] that is called when any player interacts.
     */
    @EventHandler
    fun signClickEvent(event: PlayerInteractEvent) {
        val player = event.player
        // The cast assumes a parkour game is running while this listener is registered; any other
        // or absent minigame throws here.
        val game = pluginInstance.currentMinigame as ParkourMinigame
        if (player !in game.playersPlaying) return
        if (game.useCheckpoint) {
            // Right-clicking with a blaze rod returns to the checkpoint and ends handling, so sign
            // clicks with the rod in hand are ignored.
            if (player.inventory.itemInMainHand.type == Material.BLAZE_ROD && (event.action == Action.RIGHT_CLICK_AIR
                        || event.action == Action.RIGHT_CLICK_BLOCK)) {
                game.teleportToCheckpoint(player)
                return
            }
        }
        event.clickedBlock ?: return
        if (!Tag.SIGNS.isTagged(event.clickedBlock!!.type)) return
        val sign = event.clickedBlock!!.state as Sign
        val strings = game.signArray
        val linesFront = sign.getSide(Side.FRONT)
        val linesBack = sign.getSide(Side.BACK)
        var isEqual = true

        // Lines 0 to 3 are compared one by one; the first mismatch stops the front check and the
        // back side is tried instead.
        for (i in 0..3) {
            val line = linesFront.lines[i]
            // With no configured sign lines the safe call yields null, which never equals a line,
            // so no sign matches.
            if (strings?.get(i) != line) {
                isEqual = false
                break
            }
        }
        if (!isEqual) {
            isEqual = true
            for (i in 0..3) {
                val line = linesBack.lines[i]
                if (strings?.get(i) != line) {
                    isEqual = false
                    break
                }
            }
        }
        // The clicking player is passed as the only winner.
        if (isEqual) game.finishGame(FinishType.REGULAR, listOf(event.player))
    }

    /**
     * Triggered when a player gets damaged.
     * Checks if the player involved in this event is playing a ParkourMinigame and then cancels the event.
     * @param event The [EntityDamageEvent] that is called when a player takes damage.
     */
    @EventHandler
    fun playerDie(event: EntityDamageEvent) {
        if (event.entity !is Player) {
            return
        }
        val player = event.entity as Player
        val game = SurfEvents.instance.currentMinigame as ParkourMinigame
        // Every damage cause is cancelled for players in the game, so falls and other hazards
        // never hurt them.
        if (player in game.playersPlaying) {
            event.isCancelled = true
        }
    }
}
