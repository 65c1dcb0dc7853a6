/*
 * Runs /spleef <game> setupmap|restoremap as a two-step action. With two arguments, it only sends
 * a clickable prompt that re-runs the command with "confirm" added. With the confirm argument,
 * setupmap reads corner1 and corner2 from the game's loaded config and maps that region
 * asynchronously, then passes the result to saveMapToFile. restoremap restores from
 * data/<game>/map.json. The mapping and restoring flags keep a second run of the same kind from
 * starting while one is in progress.
 */
package me.elmemex.surfevents.commands

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.Functions
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import java.io.File

object SpleefCommand : CommandExecutor {

    val pluginInstance = SurfEvents.instance

    override fun onCommand(sender: CommandSender, cmd: Command, label: String, args: Array<out String>?): Boolean {
        // Non-player senders are ignored without a message.
        val player = sender as? Player ?: return true
        // Three or more arguments reach the confirm branch, where only args[2] is checked and any
        // extra arguments are ignored.
        if(Functions.isAdmin(player) && args != null && args.size >= 2) {
            // The prompt branch does not check that the game file exists. That check happens only
            // once the command is confirmed.
            if(args.size == 2){
                // Without the "confirm" argument only a confirmation prompt is shown
                val gameName = args[0]
                if(args[1] == "setupmap"){
                    VisualUtils.sendMinimessage("<red>Warning: This process can take some time depending on the size of the map<gold>\nClick <click:run_command:'/spleef $gameName setupmap confirm'><aqua>[Here]</aqua></click><gold>to confirm.\n<white><bold>Make sure to have set up the corner1 and corner2 locations before!",player)
                }else if(args[1] == "restoremap"){
                    VisualUtils.sendMinimessage("<red>Manual Restoration: <aqua>Are you sure you wan't to restore this map manually?<gold>\nClick <click:run_command:'/spleef $gameName restoremap confirm'><aqua>[Here]</aqua></click><gold>to confirm.",player)
                }
            }else if (File(pluginInstance.dataFolder, "games/" + args[0] + ".yml").exists()) {
                val gameName = args[0]
                if(args[1] == "setupmap"){
                    if(args[2] == "confirm") {
                        // The mapping flag stops two map creations from running at once.
                        if(SurfEvents.instance.mapping){
                            VisualUtils.sendMinimessage("<red>You can't start a new map creation while another one is happening.",player)
                        }else{
                            val gameFile = SurfEvents.instance.configFiles[gameName]
                            // If the game has no loaded config, or a corner is missing, both
                            // checks below fail and the admin gets no message.
                            val corner1 = gameFile?.let { Functions.getlocation("corner1", it) }
                            val corner2 = gameFile?.let { Functions.getlocation("corner2", it) }

                            if (corner1 != null && corner2 != null) {
                                VisualUtils.sendMinimessage("<aqua>The map is being saved, wait a little bit...",player)
                                // The save runs in the callback, so it only starts once the region
                                // mapping has produced its result.
                                Functions.mapRegionAsync(corner1, corner2) { resultMap ->
                                    Functions.saveMapToFile(resultMap,gameName,player)
                                }
                            }
                        }
                    }
                }else if(args[1] == "restoremap" && args[2] == "confirm"){
                    // The flag is only read here; this command never sets it.
                    if(SurfEvents.instance.restoring){
                        VisualUtils.sendMinimessage("<red>You can't start a restoration while another one is happening.",player)
                    }else{
                        val file = File(SurfEvents.instance.dataFolder,"data/${gameName}/map.json")
                        // A restore can outlast the player's session, so progress messages are
                        // sent only while the player is still online.
                        Functions.restoreMapFromFile(file) { msg ->
                            if(player.isOnline){
                                VisualUtils.sendMinimessage(msg,player)
                            }
                        }
                    }
                }
            }
        }
        return true
    }
}
