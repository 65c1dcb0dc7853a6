package me.elmemex.surfevents.events

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.games.SpleefMinigame
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.entity.EntityPickupItemEvent
import org.bukkit.event.entity.EntityRegainHealthEvent
import org.bukkit.event.entity.ProjectileHitEvent
import org.bukkit.event.player.PlayerInteractEvent

/**
 * The SpleefEvents class is responsible for handling the events that may happen during a Spleef minigame.
 *
 */
object SpleefEvents : Listener {

    // Getting the static instance of the surf events plugin.
    val pluginInstance = SurfEvents.instance

    /**
     * Triggered when any player left-clicks a block, used to destroy blocks in the Spleef Minigame.
     * Checks if the player clicking a block is currently playing a [SpleefMinigame] and is not in shoot delay, and then
     * checks if the Material of the clicked block is in the minigame's blocks list (unless all blocks may be broken).
     * If so, the clicked block is removed and the player is regenerated.
     * @param event The [PlayerInteractEvent] that is called when any player interacts with any block.
     */
    @EventHandler
    fun destroyBlocks(event: PlayerInteractEvent) {
        if (event.action == Action.LEFT_CLICK_BLOCK) {
            // The cast assumes a spleef game is current whenever a block is left-clicked.
            val game = pluginInstance.currentMinigame as SpleefMinigame
            if (event.player in game.playersPlaying) {
                val player = event.player
                // While the shoot delay is active, left-clicks break nothing and give no
                // regeneration.
                if (game.isPlayerInShootDelay(player)) return
                // When breakAll is off, only materials in the game's block list are removed; with
                // it on, any clicked block becomes air.
                if (!game.breakAll) {
                    if (game.blocks.contains(event.clickedBlock?.type)) {
                        event.clickedBlock?.type = Material.AIR
                        game.regenPlayer(player) // Regenerates the player after destroying a block.
                    }
                } else {
                    event.clickedBlock?.type = Material.AIR
                    game.regenPlayer(player)
                }
            }
        }
    }

    /**
     * Triggered when a projectile hits something in the Minigame's world.
     * If a block was hit, the area around it is destroyed, and if a playing player was the shooter of this projectile,
     * that player is regenerated. The projectile is removed afterwards.
     * @param event The [ProjectileHitEvent] that is called when a projectile hits something.
     */
    @EventHandler
    fun arrowHitBlock(event: ProjectileHitEvent) {
        val game = pluginInstance.currentMinigame as SpleefMinigame
        // Projectiles from other worlds are left untouched, and the arrow is not removed for them.
        if (event.entity.world != game.entrance.world) {
            return
        }
        // Only block hits destroy an area and regenerate the shooter; hitting an entity skips
        // both, but the projectile is still removed below.
        val location = event.hitBlock?.location
        if (location != null) {
            game.destroyArea(location)
            val shooter = event.entity.shooter
            if (shooter is Player) {
                if (shooter in game.playersPlaying) {
                    game.regenPlayer(shooter)
                }
            }
        }
        event.entity.remove() // Removes the projectile.
    }

    /**
     * Triggered when any entity regains health.
     * It cancels the event if the entity in question is a player currently playing the current minigame and the reason the health is regained is not
     * a custom one.
     * @param event The [EntityRegainHealthEvent] called when any entity regains health.
     */
    @EventHandler
    fun cancelRegen(event: EntityRegainHealthEvent) {
        //Cancel any regeneration or healing (ex: from golden apple)
        if (event.entity is Player) {
            val currentMinigame = pluginInstance.currentMinigame
            // Only CUSTOM regain passes, so regenPlayer can heal players as long as it uses that
            // reason; natural regeneration and food healing are blocked.
            if (event.entity in currentMinigame!!.playersPlaying && event.regainReason != EntityRegainHealthEvent.RegainReason.CUSTOM) {
                event.isCancelled = true
            }
        }
    }

    /**
     * Triggered when any entity picks up any item.
     * It cancels the event and removes the item if the entity in question is a player currently playing the current minigame.
     * @param event The [EntityPickupItemEvent] that is called when any entity picks up items.
     */
    @EventHandler
    fun cancelPickup(event: EntityPickupItemEvent) {
        if (event.entity is Player) {
            // The picked-up item entity is removed as well, so it does not stay on the ground for
            // someone else.
            if (event.entity in SurfEvents.instance.currentMinigame!!.playersPlaying) {
                event.item.remove()
                event.isCancelled = true
            }
        }
    }
}
