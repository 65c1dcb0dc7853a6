/*
 * Wraps file, JSON and config work in Bukkit scheduler calls so that disk I/O runs off the main
 * server thread, while player changes are pushed onto the main thread. The file helpers fire and
 * forget. One JSON overload returns to the main thread for its callback, and the item read hands
 * back a future instead. The two player tasks each keep only their latest BukkitTask handle, which
 * nothing here reads again.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.JsonUtils
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.scheduler.BukkitTask
import org.bukkit.util.Vector
import java.io.File
import java.util.concurrent.CompletableFuture

object AsyncTasks {

    fun reloadGameFilesAsync() {
        Bukkit.getScheduler().runTaskAsynchronously(SurfEvents.instance, Runnable {
            FileUtils.reloadGamesFiles()
        })
    }

    fun createJsonAsync(filepath: String) {
        Bukkit.getScheduler().runTaskAsynchronously(SurfEvents.instance, Runnable {
            FileUtils.createJsonFile(filepath)
        })
    }

    /**
     * Creates the file on an async worker, then schedules onComplete with runTask so the callback
     * runs on the main thread after the file step returns.
     */
    fun createJsonAsync(filepath: String, onComplete: () -> Unit) {
        Bukkit.getScheduler().runTaskAsynchronously(SurfEvents.instance, Runnable {
            FileUtils.createJsonFile(filepath)
            Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable {
                onComplete()
            })
        })
    }

    fun writeSerializedItemAsync(itemMap: Map<Int, ItemStack>, file: File) {
        Bukkit.getScheduler().runTaskAsynchronously(SurfEvents.instance, Runnable {
            JsonUtils.saveItemMapToJsonFile(itemMap, file)
        })
    }

    /**
     * Runs on the common ForkJoinPool through supplyAsync rather than the Bukkit scheduler, so
     * code chained on the future is not on the main thread.
     */
    fun readSerializedItemAsync(file: File): CompletableFuture<Map<Int, ItemStack>> {
        return CompletableFuture.supplyAsync {
            JsonUtils.readInventoryFromJson(file)
        }
    }

    fun createConfigAsync(type: MinigameType, name: String) {
        Bukkit.getScheduler().runTaskAsynchronously(SurfEvents.instance, Runnable {
            FileUtils.createConfig(type, name)
        })
    }

    private var changeGamemode: BukkitTask? = null
    /**
     * Runs on the next main-thread tick, so this can be called from an async context.
     */
    fun changeGamemodeTask(player: Player, gamemode: GameMode) {
        changeGamemode = Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable {
            player.gameMode = gamemode
        })
    }

    private var teleportPlayer: BukkitTask? = null
    fun teleportPlayerTask(player: Player, loc: Location) {
        teleportPlayer = Bukkit.getScheduler().runTask(SurfEvents.instance, Runnable {
            // Velocity and fall distance are reset before the teleport so the player carries no
            // momentum and no built-up fall damage to the target.
            player.velocity = Vector(0,0,0)
            player.fallDistance = 0.0F
            player.teleport(loc)
        })
    }
}
