/*
 * Handles the /topkiller command for admin players. It checks the arguments and confirms that
 * games/<name>.yml exists in the plugin data folder. It then either opens a location-editing
 * session or saves the sender's inventory as the game kit. A location session stores the player
 * and game name in the shared adminsEditing map and registers TopkillerEditionEvents as a
 * listener. A kit save maps occupied slots to items, creates the JSON file, and then passes both
 * to AsyncTasks for writing. Tab completion suggests a placeholder name, then the two subcommands.
 */
package me.elmemex.surfevents.commands

import java.io.File

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.events.TopkillerEditionEvents
import me.elmemex.surfevents.tasks.AsyncTasks
import me.elmemex.surfevents.utils.Functions
import me.elmemex.surfevents.utils.JsonUtils

import org.bukkit.ChatColor.translateAlternateColorCodes
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

object TopkillerCommand: CommandExecutor, TabCompleter {
    override fun onCommand(sender: CommandSender, cmd: Command, label: String, args: Array<out String>?): Boolean {
        // Senders that are not players get no reply. Returning true still marks the command as
        // handled, so Bukkit prints no usage text.
        val player = sender as? Player ?: return true
        if (!Functions.isAdmin(player)) return true

        if (args == null) {
            sender.sendMessage(translateAlternateColorCodes('&',"&b[Surf Events] &cWrong usage of the command. Please provide the arguments."))
            return true
        }

        // Exactly two words are accepted, the game name and then the subcommand; for example,
        // "/topkiller arena1 setupkit" gives ["arena1", "setupkit"].
        if (args.size != 2) {
            sender.sendMessage(translateAlternateColorCodes('&',"&b[Surf Events] &cWrong usage of the command. Please provide the correct arguments. &a/topkiller &b&oeventname &r&asetuplocations&f."))
            return true
        }
        val eventName = args[0]
        if (!File(SurfEvents.instance.dataFolder, "games/$eventName.yml").exists()) {
            sender.sendMessage(translateAlternateColorCodes('&',"&b[Surf Events] &fThere is no game file with the provided argument ${args[0]}."))
            return true
        }

        when (args[1]) {
            "setuplocations" -> {
                // Only one editing session may run at a time, so an entry from any admin blocks a
                // new one.
                if (SurfEvents.instance.adminsEditing.isNotEmpty()) {
                    sender.sendMessage(translateAlternateColorCodes('&', "&b[Surf Events] &cYou can't edit an event while another admin is doing it"))
                    return true
                }
                setupLocations(sender, eventName)
            }
            "setupkit" -> {
                val file = File(SurfEvents.instance.dataFolder, "data/${eventName}/gamekit.json")
                // An existing kit file is never overwritten here and must be deleted by hand
                // first.
                if (file.exists()) {
                    sender.sendMessage(translateAlternateColorCodes('&', "&b[Surf Events] &fThe game kit has already been configurated. If you want to create a new one, first &cdelete &fthe <gamekit.json> file named &a&o${file.name}>&r&f inside the <data/${eventName}> folder, and them use this command again."))
                } else {
                    var playerInv = mutableMapOf<Int, ItemStack>()
                    // Empty slots return null and are skipped, so the map keys are only the
                    // indexes of occupied slots; for example, a sword in slot 0 gives {0=sword}.
                    for (slot in 0 until sender.inventory.size) {
                        if (sender.inventory.getItem(slot) != null) {
                            playerInv[slot] = sender.inventory.getItem(slot)!!
                        }
                    }
                    // The file is created first and the write runs asynchronously, so the success
                    // message can arrive before the data is on disk.
                    JsonUtils.createJsonFile("data/${eventName}/gamekit.json")
                    AsyncTasks.writeSerializedItemAsync(playerInv, file)
                    sender.sendMessage(translateAlternateColorCodes('&', "&b[Surf Events] &a&lNew topkiller kit has been set up successfully!"))
                }
            }
            else -> sender.sendMessage(translateAlternateColorCodes('&',"&b[Surf Events] &cWrong usage of the command, the correct way to use is&f /topkiller <gameName> setuplocations&c, or &f/topkiller <gameName> setupkit&c"))
        }
        return true
    }

    override fun onTabComplete(sender: CommandSender, cmd: Command, label: String, args: Array<out String>?): List<String> {
        // The word being typed counts in args, so size 1 means the game name and size 2 the
        // subcommand. Suggestions are not filtered by the partial text.
        return when (args?.size) {
            1 -> listOf("<game-name>")
            2 -> listOf("setupkit", "setuplocations")
            else -> emptyList()
        }
    }

    /**
     * The adminsEditing entry made here is what the check in onCommand sees, and it blocks further
     * setuplocations calls while it stays in the map.
     */
    fun setupLocations(sender: Player, gameName: String) {
        SurfEvents.instance.adminsEditing[sender] = gameName
        SurfEvents.instance.server.pluginManager.registerEvents(TopkillerEditionEvents, SurfEvents.instance)
        sender.sendMessage(translateAlternateColorCodes('&', "&b[Surf Events] &fYou're now setting up the spawn locations of topkiller. Go to a location and type <&aadd&f> in chat (without <> brackets). When you have finished, just type <&edone&f> again. If you want to cancel this configuration, type <&ccancel&f> (without <> brackets)"))
    }
}
