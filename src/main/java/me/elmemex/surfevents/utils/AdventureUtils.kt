/*
 * Builds Adventure components from strings and sends them through audiences taken from the
 * plugin's audience provider. Text is read either as MiniMessage tags or as legacy ampersand color
 * codes. Players or command senders are wrapped into single or combined audiences, so one
 * sendMessage call reaches all of them.
 */
package me.elmemex.surfevents.utils

import me.elmemex.surfevents.SurfEvents
import net.kyori.adventure.audience.Audience
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

object AdventureUtils {

    /**
     * Reads MiniMessage tag syntax, such as <red>, into a component.
     */
    fun parseToComponent(string: String): Component {
        return MiniMessage.miniMessage().deserialize(string)
    }

    /**
     * Reads '&' legacy codes, so "&aHi" becomes green "Hi".
     */
    fun parseToLegacy(string: String): Component {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(string)
    }

    fun sendComponentToAll(msg: Component) {
        val audience = Audience.audience(Bukkit.getOnlinePlayers().map {
            SurfEvents.instance.audience?.player(it)
        })
        audience.sendMessage(msg)
    }

    fun sendComponentToPlayers(players: List<Player>, msg: Component) {
        val audience = Audience.audience(players.map {
            SurfEvents.instance.audience?.player(it)
        })
        audience.sendMessage(msg)
    }

    fun createAudience(players: List<Player>) :Audience{
        val audiences = players.map {
            SurfEvents.instance.audience?.player(it)
        }
        return Audience.audience(audiences)
    }

    fun createAudience(player: Player) : Audience? {
        return SurfEvents.instance.audience?.player(player)
    }

    fun createAudience(sender: CommandSender) : Audience? {
        return SurfEvents.instance.audience?.sender(sender)
    }

}
