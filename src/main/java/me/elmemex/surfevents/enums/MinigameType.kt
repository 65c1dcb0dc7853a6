/*
 * Binds each minigame constant to a MiniGame subclass and builds instances by reflection through a
 * shared constructor cache. cacheConstructors must run first: it looks up each class's public
 * (JavaPlugin, String) constructor and stores it in the companion map. createInstance then reads
 * that map through getConstructor. A type whose constructor was missing or never cached makes
 * createInstance throw IllegalStateException instead of constructing anything.
 */
package me.elmemex.surfevents.enums

import java.lang.reflect.Constructor

import me.elmemex.surfevents.games.BlockpartyMinigame
import me.elmemex.surfevents.games.BoatRaceMinigame
import me.elmemex.surfevents.games.PaintballMinigame
import me.elmemex.surfevents.games.ParkourMinigame
import me.elmemex.surfevents.games.SpleefMinigame
import me.elmemex.surfevents.games.SumoMinigame
import me.elmemex.surfevents.games.TopkillerMinigame
import me.elmemex.surfevents.utils.MiniGame

import org.bukkit.plugin.java.JavaPlugin

enum class MinigameType(private val minigameClass: Class<out MiniGame>) {
    PARKOUR(ParkourMinigame::class.java),
    BLOCKPARTY(BlockpartyMinigame::class.java),
    SPLEEF(SpleefMinigame::class.java),
    PAINTBALL(PaintballMinigame::class.java),
    TOPKILLER(TopkillerMinigame::class.java),
    BOATRACE(BoatRaceMinigame::class.java),
    SUMO(SumoMinigame::class.java);

    /**
     * Passes plugin and path by position to the cached two-argument constructor; an exception
     * thrown inside that constructor comes back wrapped by reflection.
     */
    fun createInstance(plugin: JavaPlugin, path: String): MiniGame {
        val constructor = getConstructor(minigameClass)
            ?: throw IllegalStateException("Constructor not found for $name")
        return constructor.newInstance(plugin, path)
    }

    companion object {
        /**
         * Keyed by class rather than by constant, and filled only by cacheConstructors.
         */
        private val constructorCache = mutableMapOf<Class<out MiniGame>, Constructor<out MiniGame>>()

        /**
         * Caches constructors for all minigames.
         */
        fun cacheConstructors() {
            values().forEach { type ->
                try {
                    // getConstructor finds only public constructors whose parameters match these
                    // two types exactly; any other case raises NoSuchMethodException, and this
                    // type is left uncached.
                    val constructor = type.minigameClass.getConstructor(JavaPlugin::class.java, String::class.java)
                    constructorCache[type.minigameClass] = constructor
                } catch (e: NoSuchMethodException) {
                    println("[SurfEvents] Failed to cache constructor for ${type.name}: ${e.message}")
                }
            }
            // The logged count falls below the number of constants when any lookup failed.
            println("[SurfEvents] Cached ${constructorCache.size} minigame constructors.")
        }

        /**
         * Retrieves the cached constructor for the given minigame class.
         */
        fun getConstructor(minigameClass: Class<out MiniGame>): Constructor<out MiniGame>? {
            return constructorCache[minigameClass]
        }
    }
}
