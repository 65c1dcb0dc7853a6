/*
 * Appends timestamped lines to one log file per day, named by the ISO date under logs/, and prunes
 * old days. The companion start must run first to create today's file and set instance.logSystem.
 * Each write runs asynchronously and moves to a new file when the date has changed since the
 * previous write.
 */
package me.elmemex.surfevents.utils

import me.elmemex.surfevents.SurfEvents.Companion.instance
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CompletableFuture

class LogSystem(file: File) {

    private var currentFile: File = file
    /**
     * Read once at construction from log-system.delete-after, defaulting to 7.
     */
    private var deleteDays = instance.config.getInt("log-system.delete-after", 7).toLong()

    fun write(string: String){
        CompletableFuture.runAsync {
            val currentTime = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
            val currentDay = LocalDate.now().toString()

            if(currentFile.nameWithoutExtension == currentDay){
                currentFile.appendText("\n[$currentTime] $string")
            } else {
                // If today's file already exists (for example, another write created it first),
                // currentFile is switched to it and the line is written there.
                if (createNewFile()){
                    // Create a new file for this day and write to it
                    currentFile.appendText("\n[$currentTime] $string")
                }
            }
        }
    }

    fun deleteFiles() {
        CompletableFuture.runAsync {
            File(instance.dataFolder, "logs").listFiles()?.forEach { file ->
                val name = file.nameWithoutExtension
                val dateFile = LocalDate.parse(name, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                // With 7 days, a file dated eight days back is deleted and one dated seven days
                // back is kept, because isBefore is strict.
                if (dateFile.isBefore(LocalDate.now().minusDays(deleteDays))) {
                    file.delete()
                    if (instance.debug) {
                        println("[SurfEvents] removed log file named $name")
                    }
                }
            }
        }
    }

    /**
     * Points currentFile at today's file, creating folder and file when needed, and returns true
     * either way.
     */
    private fun createNewFile(): Boolean {
        val today: String = LocalDate.now().toString()
        val file: File = File(instance.dataFolder, "logs/$today.txt")

        if (file.exists()){
            currentFile = file
            return true
        }

        file.parentFile.mkdirs()
        file.createNewFile()
        currentFile = file
        return true
    }

    companion object{
        fun start(){
            val currentDay = LocalDate.now().toString()

            val file = File(instance.dataFolder, "logs/$currentDay.txt")
            if(!file.exists()){
                file.parentFile.mkdirs()
                file.createNewFile()
            }

            instance.logSystem = LogSystem(file)
        }
    }
}
