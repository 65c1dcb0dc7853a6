/*
 * Handles /boatrace <game> setuplocations for admin players. The command checks the argument
 * count, that games/<game>.yml exists in the plugin data folder, that no minigame is running and
 * that nobody else is editing. setupLocations then records the sender in adminsEditing and
 * registers the BoatRaceEditionEvent listener, which continues the setup through chat words (add,
 * done, cancel). Tab completion offers fixed placeholders rather than real game names. Every
 * branch returns true, so Bukkit never prints the command's usage text.
 */
package me.elmemex.surfevents.commands

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.events.BoatRaceEditionEvent
import me.elmemex.surfevents.utils.Functions
import org.bukkit.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player
import java.io.File

object BoatRaceCommand : CommandExecutor, TabCompleter {

    /**
     * Read once, when this object is first used, and then shared by every later call.
     */
    val pluginInstance = SurfEvents.instance

    /**
     * Senders that are not players and players that are not admins get no reply at all. The rest
     * of the checks nest in order: arguments present, exactly two of them, game file present,
     * subcommand name.
     */
    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>?): Boolean {
        if(sender is Player){
            if(Functions.isAdmin(sender)) {
                if (args != null) {
                    if(args.size == 2) {
                        // The first argument is used as a file name as written; for example
                        // "race1" is checked as games/race1.yml under the data folder.
                        val file = File(pluginInstance.dataFolder, "games/" + args[0] + ".yml")
                        if (file.exists()) {
                            val gameName = args[0]
                            if (args[1] == "setuplocations") {
                                // A running minigame blocks setup, so locations cannot be edited
                                // for an event that is in progress.
                                if(pluginInstance.currentMinigame != null){
                                    sender.sendMessage(
                                        ChatColor.translateAlternateColorCodes('&', "&b[Surf Events] &fYou can't setup an event while another is running.")
                                    )
                                    return true
                                }
                                // Any entry in adminsEditing blocks the command, whatever game it
                                // belongs to, so only one editing session can exist across the
                                // plugin.
                                if(pluginInstance.adminsEditing.isNotEmpty()){
                                    sender.sendMessage(
                                        ChatColor.translateAlternateColorCodes('&', "&b[Surf Events] &fAnother admin is already editing this event.")
                                    )
                                    return true
                                }
                                setupLocations(sender,gameName)
                            } else {
                                sender.sendMessage(
                                    ChatColor.translateAlternateColorCodes(
                                        '&',
                                        "&b[Surf Events] &cWrong usage of the command, the correct way to use is&f /boatrace "+"<gameName>"+" setuplocations&c."
                                    )
                                )
                            }
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"&b[Surf Events] &fThere is no game file with the provided argument "+args[0]+"."))
                        }
                    } else {
                        sender.sendMessage(
                            ChatColor.translateAlternateColorCodes(
                                '&',
                                "&b[Surf Events] &cWrong usage of the command. Please provide the correct arguments. &a/boatrace "+"&b&oeventname &r&asetuplocations"+"&f."
                            )
                        )
                    }
                }else{
                    sender.sendMessage(
                        ChatColor.translateAlternateColorCodes(
                            '&',
                            "&b[Surf Events] &cWrong usage of the command. Please provide the arguments."
                        )
                    )
                }

            }
        }
        return true
    }

    /**
     * When args is null, the size is null and falls to the empty list. Any position past the
     * second also gets no suggestions.
     */
    override fun onTabComplete(sender: CommandSender, cmd: Command, label: String, args: Array<out String>?): MutableList<String> {
        return when(args?.size){
            1 -> mutableListOf("<game-name>")
            2 -> mutableListOf("setuplocations")
            else -> mutableListOf()
        }
    }

    fun setupLocations(sender: Player, gameName: String){
        // The sender and game are recorded before the listener is registered, so the map already
        // holds them when chat handling starts.
        pluginInstance.adminsEditing[sender] = gameName
        pluginInstance.server.pluginManager.registerEvents(BoatRaceEditionEvent,pluginInstance)
        sender.sendMessage(
            ChatColor.translateAlternateColorCodes(
                '&',
                "&b[SurfEvents] &fYou're now setting up the boats spawn locations of BoatRace. Go to a location and type <&aadd&f> in chat (without <> brackets). When you have finished, just type <&edone&f> again. If you want to cancel this configuration, type <&ccancel&f> (without <> brackets)"
            )
        )
    }
}
