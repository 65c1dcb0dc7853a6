/*
 * Handles /sumo <game> setkit, which saves the admin's current inventory as the game's kit. The
 * command validates the arguments and the game file, and refuses if data/<game>/gamekit.json
 * already exists. Otherwise it collects the non-empty slots into a map from slot number to
 * ItemStack, creates the JSON file and hands the map to AsyncTasks for asynchronous serialization.
 * Tab completion offers fixed placeholders.
 */
package me.elmemex.surfevents.commands

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.tasks.AsyncTasks
import me.elmemex.surfevents.utils.Functions
import me.elmemex.surfevents.utils.JsonUtils
import org.bukkit.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import java.io.File

object SumoCommand : CommandExecutor, TabCompleter {

    /**
     * Unlike the other command objects, this one reads the plugin instance on each call.
     */
    override fun onCommand(sender: CommandSender, cmd: Command, label: String, args: Array<out String>?): Boolean {
        val pluginInstance = SurfEvents.instance
        if(sender is Player) {
            if (Functions.isAdmin(sender)) {
                if (args != null) {
                    if(args.size == 2){
                        val file =
                            File(pluginInstance.dataFolder, "games/" + args[0] + ".yml")
                        // The same games/<game>.yml existence check is used by the other game
                        // commands; the first argument goes into the path as typed.
                        if (file.exists()) {
                            val gameName = args[0]
                            if(args[1] == "setkit"){
                                val gamekitFile = File(pluginInstance.dataFolder,"data/${gameName}/gamekit.json")
                                if (gamekitFile.exists()) {
                                    // An existing kit is never overwritten. The admin has to
                                    // delete the file by hand before setting a new kit.
                                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"&b[Surf Events] &fThe sumo kit has already been configurated. If you want to create a new one, first &cdelete &fthe <gamekit.json> file named &a&o${gamekitFile.name}>&r&f inside the <data/${gameName}> folder, and them use this command again."))
                                }else{
                                    // Keys are inventory slot numbers, so the kit keeps item
                                    // positions. Empty slots are skipped: a sword in slot 0 and
                                    // nothing else gives a single entry, {0: sword}.
                                    val playerInv = mutableMapOf<Int,ItemStack>()
                                    for(slot in 0..<sender.inventory.size){
                                        if(sender.inventory.getItem(slot) != null){
                                            // getItem is called a second time here, and the null
                                            // check just above is what the !! relies on.
                                            playerInv[slot] = sender.inventory.getItem(slot)!!
                                        }
                                    }
                                    JsonUtils.createJsonFile("data/${gameName}/gamekit.json")
                                    // The success message below is sent right after the write is
                                    // handed off, so it appears before the asynchronous write has
                                    // finished.
                                    AsyncTasks.writeSerializedItemAsync(playerInv, gamekitFile)
                                    sender.sendMessage(
                                        ChatColor.translateAlternateColorCodes(
                                            '&',
                                            "&b[Surf Events] &a&lNew sumo kit has been set up successfully!"
                                        )
                                    )
                                }
                            }else{
                                sender.sendMessage(
                                    ChatColor.translateAlternateColorCodes(
                                        '&',
                                        "&b[Surf Events] &cWrong usage of the command, the correct way to use is &a/sumo "+"&b&oeventname &r&asetkit&f."
                                    )
                                )
                            }
                        }else{
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"&b[Surf Events] &fThere is no game file with the provided argument "+args[0]+"."))
                        }
                    }else{
                        sender.sendMessage(
                            ChatColor.translateAlternateColorCodes(
                                '&',
                                "&b[Surf Events] &cWrong usage of the command. Please provide the correct arguments. &a/sumo "+"&b&oeventname &r&asetkit"+"&f."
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
     * When args is null, the size is null and falls to the empty list. Positions past the second
     * get no suggestions.
     */
    override fun onTabComplete(sender: CommandSender, cmd: Command, label: String, args: Array<out String>?): MutableList<String> {
        return when(args?.size){
            1 -> mutableListOf("<game-name>")
            2 -> mutableListOf("setkit")
            else -> mutableListOf()
        }
    }
}
