/*
 * Serves as the plugin's main command. The argument "menu" opens the inventory built by
 * SurfEvents.generalMenu for admin players. No arguments, or "help", shows the help text to
 * admins, and anyone else gets the no-permission-message from the config. Any other first argument
 * does nothing, and every path returns true.
 */
package me.elmemex.surfevents.commands

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.Functions
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player

object SurfEventsCommand : CommandExecutor, TabCompleter {
    override fun onCommand(
        sender: CommandSender,
        cmd: Command,
        label: String,
        args: Array<out String>?
    ): Boolean {
        if(args != null) {
            // An empty argument list, or "help", goes to the help branch. Any other first word,
            // except "menu" from an admin player, falls through without a reply.
            if(args.isNotEmpty() && args.first() != "help") {
                if(args[0] == "menu" && sender is Player && Functions.isAdmin(sender)) {
                    // A fresh inventory is built on every call and then opened for the sender.
                    val inv = SurfEvents.generalMenu.build()
                    sender.openInventory(inv)
                }
            }else if(Functions.isAdmin(sender)) {
                VisualUtils.sendMinimessage(
                    "<gold><bold>========== <dark_aqua>SurfEvents <gold>==========</bold>\n" +
                            "<blue><bold>/event list </bold>: <white>Open the event list GUI. You can edit and start events through this GUI.\n" +
                            "<blue><bold>/events </bold>: <white>Open the event schedule GUI. You can check the currently scheduled events.\n" +
                            "<blue><bold>/event schedule</bold>: <white>Toggle the schedule system.\n" +
                            "<blue><bold>/event cancel </bold>: <white>Cancels the current event.\n" +
                            "<blue><bold>/event forcestart </bold>: <white>Force the current event to start.\n" +
                            "<blue><bold>/event forcejoin </bold>: <white>Force a player to join the current event, if possible.\n" +
                            "<blue><bold>/event kick </bold>: <white>Eliminate a player from the current event.\n" +
                            "<gold><bold>========== <dark_aqua>SurfEvents <gold>==========</bold>\n",sender)
            }else{
                // The message text comes from the plugin config, so changing the
                // no-permission-message key changes what non-admins see.
                VisualUtils.sendComponent(SurfEvents.instance.config.getString("no-permission-message").toString(),sender)
            }
        }
        return true
    }

    override fun onTabComplete(
        sender: CommandSender,
        cmd: Command,
        label: String,
        args: Array<out String>?
    ): MutableList<String> = mutableListOf("menu","help")
}
