/*
 * Holds a shared cache of player records and turns the configured schedule list into pairs of task
 * and time on the plugin. Each call to parseSchedule rebuilds the plugin's scheduledTasks from the
 * "schedule" config list.
 */
package me.elmemex.surfevents.utils

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.data.DateClass
import me.elmemex.surfevents.data.PlayerRecord
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap

object DataUtils {

    /**
     * Keyed by UUID string; a concurrent map so it can be read and written from different threads.
     */
    val winsCache = ConcurrentHashMap<String, PlayerRecord>()

    /**
     * Exact, case-sensitive match on constant names.
     */
    inline fun <reified T : Enum<T>> isEnumValue(value: String): Boolean {
        return enumValues<T>().any { it.name == value }
    }

    fun updateWinsCacheForPlayer(uuid: String, data: PlayerRecord) {
        winsCache[uuid] = data
    }

    fun parseSchedule() {
        SurfEvents.instance.scheduledTasks.clear() // Clear previous schedules

        val scheduleList = SurfEvents.instance.config.getStringList("schedule")

        // Entries look like "task, HH:mm[, day]"; day defaults to "everyday"
        for (entry in scheduleList) {
            val parts = entry.split(",")
            // Entries without a comma are skipped with no message.
            if (parts.size >= 2) {
                val taskString = parts[0].trim()
                val timeString = parts[1].trim()
                val dayString = parts.getOrNull(2)?.trim()?.lowercase() ?: "everyday"
                // Example: "spleef, 18:30" adds ("spleef", 18:30, "everyday"), while "9:05" fails
                // the two-digit hour and is only printed.
                try {
                    // Parse time in "HH:mm" format
                    val time = LocalTime.parse(timeString, DateTimeFormatter.ofPattern("HH:mm"))
                    SurfEvents.instance.scheduledTasks.add(Pair(taskString, DateClass(time, dayString)))
                } catch (e: Exception) {
                    println("Error parsing schedule entry: $entry. ${e.message}")
                }
            }
        }
    }

}
