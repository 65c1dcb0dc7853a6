/*
 * Turns configured message strings into Adventure components and delivers them to players or
 * command senders as chat, action bars, titles and sounds. Each text path first runs
 * PlaceholderAPI substitution when the plugin's papi flag is set. It then parses the text either
 * as MiniMessage or as '&' legacy codes, chosen by useMinimessage, and the sendComponent overloads
 * also require the paper flag before using MiniMessage. All flags are read from
 * SurfEvents.instance, so that instance must be initialised before any method here is called.
 */
package me.elmemex.surfevents.visual

import me.clip.placeholderapi.PlaceholderAPI
import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.utils.AdventureUtils
import net.kyori.adventure.audience.Audience
import net.kyori.adventure.key.Key
import net.kyori.adventure.sound.Sound
import net.kyori.adventure.sound.SoundStop
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import net.kyori.adventure.title.Title
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

object VisualUtils {

    /**
     * Parses MiniMessage tags such as <red> or <bold>. It does no placeholder substitution itself,
     * so callers that want placeholders resolve them before calling this.
     */
    fun parseToComponent(string: String): Component {
        return MiniMessage.miniMessage().deserialize(string)
    }

    // Legacy text using '&' color codes
    private fun parseToLegacy(string: String): Component {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(string)
    }

    /**
     * Uses MiniMessage only when both useMinimessage and paper are set, and otherwise uses legacy
     * parsing. Placeholders are resolved once with no player, so every recipient in the list gets
     * the same text.
     */
    fun sendComponent(message: String, players: List<Player>){
        if (SurfEvents.instance.useMinimessage && SurfEvents.instance.paper) {
            sendMinimessage(message, players)
            return
        }
        val parsed = if (SurfEvents.instance.papi) PlaceholderAPI.setPlaceholders(null, message) else message
        val messageComponent: Component = parseToLegacy(parsed)
        val audience = AdventureUtils.createAudience(players)
        audience.sendMessage(messageComponent)
    }

    fun sendComponent(message: String, player: Player){
        if (SurfEvents.instance.useMinimessage && SurfEvents.instance.paper) {
            sendMinimessage(message, player)
            return
        }
        // Placeholders here are resolved against this specific player, so player-specific values
        // can differ per recipient.
        val messageComponent: Component = if (SurfEvents.instance.papi) {
            val msg = PlaceholderAPI.setPlaceholders(player, message)
            parseToLegacy(msg)
        } else parseToLegacy(message)
        val audience = AdventureUtils.createAudience(player)
        // A null audience from AdventureUtils means nothing is sent, and no error is raised.
        audience?.sendMessage(messageComponent)
    }

    fun sendComponent(message: String, sender: CommandSender){
        if (SurfEvents.instance.useMinimessage && SurfEvents.instance.paper) {
            sendMinimessage(message, sender)
            return
        }
        // A console or any other non-player sender becomes null, so placeholders are then resolved
        // without a player context.
        val parsed = if (SurfEvents.instance.papi) PlaceholderAPI.setPlaceholders(sender as? Player, message) else message
        val messageComponent: Component = parseToLegacy(parsed)
        val audience = AdventureUtils.createAudience(sender)
        audience?.sendMessage(messageComponent)
    }

    /**
     * On Paper the Player is cast straight to Audience. Otherwise the audience comes from
     * AdventureUtils, and a null result sends nothing.
     */
    fun sendMinimessage(message: String, player: Player){
        val parsed = if (SurfEvents.instance.papi) PlaceholderAPI.setPlaceholders(player, message) else message
        val messageComponent: Component = MiniMessage.miniMessage().deserialize(parsed)
        if (SurfEvents.instance.paper) {
            (player as Audience).sendMessage(messageComponent)
        } else {
            val audience = AdventureUtils.createAudience(player)
            audience?.sendMessage(messageComponent)
        }
    }

    fun sendMinimessage(message: String, sender: CommandSender){
        val parsed = if (SurfEvents.instance.papi) PlaceholderAPI.setPlaceholders(sender as? Player, message) else message
        val messageComponent: Component = parseToComponent(parsed)
        if (SurfEvents.instance.papi && sender is Audience) {
            sender.sendMessage(messageComponent)
        } else {
            val audience = AdventureUtils.createAudience(sender)
            audience?.sendMessage(messageComponent)
        }
    }

    /**
     * The text is parsed once and the same component is shared by every player in the list.
     */
    fun sendMinimessage(message: String, players: List<Player>){
        val parsed = if (SurfEvents.instance.papi) PlaceholderAPI.setPlaceholders(null, message) else message
        val messageComponent: Component = parseToComponent(parsed)
        if (SurfEvents.instance.papi) players.forEach{ player -> (player as? Audience)?.sendMessage(messageComponent) } else {
            val audience = AdventureUtils.createAudience(players)
            audience.sendMessage(messageComponent)
        }
    }

    /**
     * Unlike sendComponent, this ignores the paper flag and chooses the parser from useMinimessage
     * alone. Placeholders are resolved with no player even when the sender is one.
     */
    fun sendComponentToSender(message: String, player: CommandSender){
        val messageComponent: Component = if (SurfEvents.instance.useMinimessage) {
            if (SurfEvents.instance.papi) {
                val rawMsg = PlaceholderAPI.setPlaceholders(null, message)
                parseToComponent(rawMsg)
            } else parseToComponent(message)
        } else {
            if (SurfEvents.instance.papi) {
                val rawMsg = PlaceholderAPI.setPlaceholders(null, message)
                parseToLegacy(rawMsg)
            } else parseToLegacy(message)
        }
        val audience = AdventureUtils.createAudience(player)
        audience?.sendMessage(messageComponent)
    }

    /**
     * Uses the same parsing choice as sendComponentToSender, then shows the result above the
     * hotbar of every listed player at once.
     */
    fun sendActionBar(message: String, players: List<Player>){
        val messageComponent: Component = if (SurfEvents.instance.useMinimessage) {
            if (SurfEvents.instance.papi) {
                val rawMsg = PlaceholderAPI.setPlaceholders(null, message)
                parseToComponent(rawMsg)
            } else parseToComponent(message)
        } else {
            if (SurfEvents.instance.papi) {
                val rawMsg = PlaceholderAPI.setPlaceholders(null, message)
                parseToLegacy(rawMsg)
            } else parseToLegacy(message)
        }
        val audience = AdventureUtils.createAudience(players)
        audience.sendActionBar(messageComponent)
    }

    fun sendAudio(audio: String, players: List<Player>){
        // The audio string must be a valid namespaced key such as
        // "minecraft:block.note_block.pling", because Key.key throws on invalid characters. Volume
        // is 0.4 and pitch is 1.0.
        val sound = Sound.sound( Key.key(audio), Sound.Source.PLAYER, 0.4f, 1.0f)
        val audience = AdventureUtils.createAudience(players)
        // Emitter.self makes the sound play at each listener's own position rather than at a fixed
        // location.
        audience.playSound(sound, Sound.Emitter.self())
    }

    /**
     * Stops every sound from every source for this player, not only sounds started by sendAudio.
     */
    fun cancelMusic(player: Player){
        val audience = AdventureUtils.createAudience(player)
        audience?.stopSound(SoundStop.all())
    }

    /**
     * Because players comes after the defaulted subTitle, a caller that omits the subtitle must
     * pass players by name. An empty subTitle parses to an empty component, so the title appears
     * alone.
     */
    fun sendTitle(title: String, subTitle: String = "", players: List<Player>){
        val titleComponent: Component = if (SurfEvents.instance.useMinimessage) {
            if (SurfEvents.instance.papi) {
                val rawTitle = PlaceholderAPI.setPlaceholders(null, title)
                parseToComponent(rawTitle)
            } else parseToComponent(title)
        } else {
            if (SurfEvents.instance.papi) {
                val rawTitle = PlaceholderAPI.setPlaceholders(null, title)
                parseToLegacy(rawTitle)
            } else parseToLegacy(title)
        }
        // The subtitle goes through the same placeholder and parser choice as the title, so both
        // always use one format.
        val subTitleComponent: Component = if (SurfEvents.instance.useMinimessage) {
            if (SurfEvents.instance.papi) {
                val rawTitle = PlaceholderAPI.setPlaceholders(null, subTitle)
                parseToComponent(rawTitle)
            } else parseToComponent(subTitle)
        } else {
            if (SurfEvents.instance.papi) {
                val rawTitle = PlaceholderAPI.setPlaceholders(null, subTitle)
                parseToLegacy(rawTitle)
            } else parseToLegacy(subTitle)
        }
        val audience = AdventureUtils.createAudience(players)
        // Title.title is given no times argument here, so the library's default fade-in, stay and
        // fade-out durations apply.
        audience.showTitle(Title.title(titleComponent, subTitleComponent))
    }

}
