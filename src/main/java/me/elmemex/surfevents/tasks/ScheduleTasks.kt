/*
 * Runs the timed event schedule. Starting or stopping the timer also writes `schedule-enabled` to
 * the config and saves it. `scheduleSystemGet` reports whether the timer is active. Once per new
 * wall-clock minute, the timer deletes log files. It then starts every entry in `scheduledTasks`
 * whose time equals the current minute and whose day is today or `everyday`.
 */
package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.Functions
import org.bukkit.Bukkit
import org.bukkit.scheduler.BukkitTask
import java.time.LocalDate
import java.time.LocalTime

object ScheduleTasks {
    private var scheduleSystemTask: BukkitTask? = null

    fun scheduleSystemGet(): Boolean {
        return scheduleSystemTask != null
    }
    fun scheduleSystemTaskCancel(){
        scheduleSystemTask?.cancel()
        // Clearing the handle makes `scheduleSystemGet` return false after a cancel.
        scheduleSystemTask = null
        SurfEvents.instance.config.set("schedule-enabled", false)
        SurfEvents.instance.saveConfig()
    }
    fun scheduleSystem(){
        SurfEvents.instance.config.set("schedule-enabled", true)
        SurfEvents.instance.saveConfig()
        // This value is captured by the timer lambda, so each `scheduleSystem` call starts with a
        // fresh minute tracker.
        var lastMinute: LocalTime? = null
        // Runs every 20 ticks, so a slow tick rate still samples every wall-clock minute; each
        // minute is checked once.
        scheduleSystemTask = Bukkit.getScheduler().runTaskTimer(SurfEvents.instance, Runnable {
            // Seconds and nanoseconds are dropped so the time can be compared by minute; 14:30:45
            // becomes 14:30.
            val currentTime = LocalTime.now().withSecond(0).withNano(0)
            if (currentTime == lastMinute) return@Runnable
            lastMinute = currentTime
            SurfEvents.instance.logSystem?.deleteFiles()
            for ((taskString, scheduledTime) in SurfEvents.instance.scheduledTasks) {
                if (currentTime == scheduledTime.time) {
                    // The day is the lowercase enum name, such as `monday`, so configured days
                    // must be written in that form.
                    val currentDay = LocalDate.now().dayOfWeek.name.lowercase()
                    if (scheduledTime.day == currentDay || scheduledTime.day == "everyday") {
                        // A `random` entry starts a randomly chosen key of `configFiles` and
                        // passes true as the second argument. Any other entry is started by its
                        // own name.
                        when (taskString.lowercase()) {
                            "random" -> Functions.startGame(SurfEvents.instance.configFiles.keys.random(), true)
                            else -> Functions.startGame(taskString)
                        }
                        if(SurfEvents.instance.debug)
                            println("[SurfEvents] Trying to initialize $taskString event.")
                    }
                }
            }

        }, 0L, 20L)
    }
}
