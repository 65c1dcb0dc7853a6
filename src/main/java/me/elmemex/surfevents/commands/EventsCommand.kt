/*
 * Opens a new EventsInventory for a player sender, but only while the plugin's scheduleViewer flag
 * is true. In every other case it does nothing and returns true.
 */
package me.elmemex.surfevents.commands

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.visual.EventsInventory
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

object EventsCommand : CommandExecutor {
    override fun onCommand(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<out String>?
    ): Boolean {
        if (sender is Player) {
            if(SurfEvents.instance.scheduleViewer) {
                val eventsInventory = EventsInventory()
                eventsInventory.openInventory(sender)
            }
        }
        return true
    }
}
