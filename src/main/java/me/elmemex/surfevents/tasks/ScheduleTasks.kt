package me.elmemex.surfevents.tasks

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.Functions
import org.bukkit.Bukkit
import org.bukkit.scheduler.BukkitTask
import java.time.LocalDate
import java.time.LocalTime
import java.util.concurrent.TimeUnit

object ScheduleTasks {
    private var scheduleSystemTask: BukkitTask? = null

    fun scheduleSystemGet(): Boolean {
        return scheduleSystemTask != null
    }
    /**
     * Also stores schedule-enabled as false and saves the config, so the state is kept across
     * restarts.
     */
    fun scheduleSystemTaskCancel(){
        scheduleSystemTask?.cancel()
        scheduleSystemTask = null
        SurfEvents.instance.config.set("schedule-enabled", false)
        SurfEvents.instance.saveConfig()
    }
    fun scheduleSystem(){
        SurfEvents.instance.config.set("schedule-enabled", true)
        SurfEvents.instance.saveConfig()
        // Runs every 1200 ticks, one minute, so each scheduled minute is checked once.
        scheduleSystemTask = Bukkit.getScheduler().runTaskTimer(SurfEvents.instance, Runnable {
            SurfEvents.instance.logSystem?.deleteFiles()
            // Seconds and nanos are dropped so the time can equal the scheduled minute exactly.
            val currentTime = LocalTime.now().withSecond(0).withNano(0)
            for ((taskString, scheduledTime) in SurfEvents.instance.scheduledTasks) {
                if (currentTime == scheduledTime.time) {
                    // The weekday name is lowercased, for example "monday", to compare with the
                    // configured day or "everyday".
                    val currentDay = LocalDate.now().dayOfWeek.name.lowercase()
                    if (scheduledTime.day == currentDay || scheduledTime.day == "everyday") {
                        when (taskString.lowercase()) {
                            "random" -> Functions.startGame(SurfEvents.instance.configFiles.keys.random(), true)
                            else -> Functions.startGame(taskString)
                        }
                        if(SurfEvents.instance.debug)
                            println("[SurfEvents] Trying to initialize $taskString event.")
                    }
                }
            }

        }, 0L, TimeUnit.MINUTES.toSeconds(1) * 20)
    }
}
