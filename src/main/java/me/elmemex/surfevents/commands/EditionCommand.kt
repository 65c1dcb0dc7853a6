/*
 * Handles /surfedition remove <index> during a list-editing session. It removes one line from the
 * sender's session string list and then shows every remaining line, each with a clickable [-] that
 * runs this command again for that line's new index. Only players in currentEditors, or in a
 * session whose type is "list", get past the first check.
 */
package me.elmemex.surfevents.commands

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.EditingSessionManager
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

object EditionCommand : CommandExecutor {
    override fun onCommand(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<out String>?
    ): Boolean {
        if (sender is Player) {
            // Players in currentEditors skip the session check. Everyone else needs a session of
            // type "list"; any other type, or no session, ends the command silently.
            if (!SurfEvents.instance.currentEditors.containsKey(sender)) {
                if (EditingSessionManager.isInSession(sender)) {
                    when (EditingSessionManager.getSessionData(sender)?.type) {
                        "list" -> {}
                        else -> { return true }
                    }
                }else{
                    return true
                }
            }
            if (args != null) {
                if(args.size == 2) {
                    if (args[0] == "remove") {
                        // A non-numeric index or one outside the list is ignored.
                        val index = args[1].toIntOrNull() ?: return true
                        val stringList = EditingSessionManager.getSessionData(sender)?.stringList
                        // With a list of three lines, "remove 3" fails this check and does
                        // nothing. If the session has no list, the safe calls below skip the
                        // removal, but the confirmation message is still sent.
                        if (stringList != null && index !in stringList.indices) return true
                        stringList?.removeAt(index)
                        VisualUtils.sendMinimessage("<green>Line removed, the current values are:", sender)
                        // Indices are rebuilt after the removal. Removing 0 from [a, b, c] leaves
                        // b's link pointing at index 0.
                        stringList?.forEachIndexed { indexList, message ->
                            VisualUtils.sendMinimessage(
                                "<click:run_command:'/surfedition remove $indexList'><red><hover:show_text:'<red>Click to Remove'>[-]</hover></red></click>",
                                sender
                            )
                            VisualUtils.sendComponent(message, sender)
                        }
                    }
                }
            }
        }
        return true
    }
}
