package me.elmemex.surfevents.games

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.enums.ScoreboardType
import me.elmemex.surfevents.events.SpleefEvents
import me.elmemex.surfevents.tasks.GameCountdownTask
import me.elmemex.surfevents.tasks.SpleefTasks
import me.elmemex.surfevents.utils.Functions
import me.elmemex.surfevents.utils.MiniGame
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.attribute.Attribute
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin
import java.io.File

/*Default class to spleef, it contains all the variables, methods and overrides to
* differentiate each type of minigame*/
class SpleefMinigame(pl: JavaPlugin, path: String) : MiniGame(MinigameType.SPLEEF, pl, path) {
    override val allowBuilding = false
    override val allowPvp = false
    override val disableHunger = true
    override val disableInventory = true
    override val clearInventory = true
    override val disableDropitem = true
    override val scoreboardType = ScoreboardType.PLAYERSALIVE
    val corner1 = locationForBlocks(path, "corner1")
    val height = gameFile.getInt("height")
    val blocks = mutableListOf<Material>()
    val breakAll = gameFile.getBoolean("break-all-blocks")
    private val playersDelay = mutableMapOf<Player, Long>()


    /*This method will check if a player is in the shoot delay*/
    fun isPlayerInShootDelay(player: Player): Boolean {
        val currentTime = System.currentTimeMillis()
        playersDelay[player]?.let { lastShootTime ->
            val timeSinceLastShoot = currentTime - lastShootTime
            // Shots less than or equal to 50 ms apart count as in delay; only an accepted shot
            // resets the timestamp, so spamming does not push the window forward.
            return if (timeSinceLastShoot > 50) {
                playersDelay[player] = currentTime
                false
            } else {
                true
            }
        }
        // A player missing from the map is never delayed; startGame seeds each player with 0L so
        // the first shot always passes.
        return false
    }


    /*Overrides start announcing*/
    override fun startAnnouncing() {
        // Without the saved map the game cannot be restored in finishActions, so announcing is
        // skipped entirely.
        val mapFile = File(SurfEvents.instance.dataFolder, "data/${gameName}/map.json")
        if (!mapFile.exists()) {
            println("Json map file not found for this event.")
            return
        }
        super.startAnnouncing()
        SpleefTasks.checkPosition()
    }


    //Overrides the superclass check, the game can always start
    override fun canGamestart(): Boolean {
        return true
    }


    //Overrides start game
    override fun startGame() {
        super.startGame()
        (gameFile.getList("blocks"))?.let {
            // The list is appended to on each start, so entries from earlier games stay in it.
            for (b in it) {
                // Material.valueOf throws on a name that is not an exact enum constant, which
                // stops the rest of the start.
                blocks.add(Material.valueOf(b.toString()))
            }
        }

        if (gameFile.getBoolean("teleport-to-entrance", true)) {
            playersPlaying.forEach {
                it.teleport(entrance)
                giveItems(it)
                playersDelay[it] = 0L
            }
        } else {
            playersPlaying.forEach {
                giveItems(it)
                playersDelay[it] = 0L
            }
        }

        val startDelay = gameFile.getInt("starting-delay")
        // The countdown ticks every 20 ticks, one second, starting immediately.
        countdownTask = GameCountdownTask(this, startDelay).apply {
            runTaskTimer(SurfEvents.instance, 0L, 20L)
        }
    }


    //Gets the enchant infinity in the correct way based on the server version
    private fun getEnchantInfinity(): Enchantment? {
        return try {
            // The field is looked up by reflection because its name differs across server
            // versions; if neither name exists the second lookup throws.
            Enchantment::class.java.getDeclaredField("INFINITY").get(null) as Enchantment
        } catch (e: NoSuchFieldException) {
            Enchantment::class.java.getDeclaredField("ARROW_INFINITE").get(null) as Enchantment
        }
    }


    /*This method gives the initial items to the players
    *If enabled, it gives a bow with infinity and an arrow*/
    private fun giveItems(player: Player) {
        if (gameFile.getBoolean("give-bow")) {
            // Create a bow with infinity enchantment
            val bow = ItemStack(Material.BOW)
            val bowMeta = bow.itemMeta
            // Get the enchant infinity based on the server version
            val enchantInfinity = getEnchantInfinity()
            enchantInfinity?.let {
                // Level 1 is the only infinity level; false keeps the normal level limit.
                bowMeta?.addEnchant(it, 1, false)
            }


            bow.itemMeta = bowMeta
            // Give the bow to the player
            player.inventory.setItem(0, bow)
            // Infinity needs one arrow in the inventory to fire, so a single arrow is enough.
            player.inventory.setItem(1, ItemStack(Material.ARROW))
        }
    }


    /*This method regen the hearts of a player*/
    fun regenPlayer(player: Player) {
        // Healing adds a full heart only when it fits, so a player at 19 of 20 health gets nothing
        // rather than being capped.
        if (player.health + 2 <= player.getAttribute(Attribute.GENERIC_MAX_HEALTH)!!.value) {
            player.health += 2
        }
    }


    //Overrides finish actions
    override fun finishActions() {
        super.finishActions()

        // The map is restored only when the entrance world is loaded.
        if (entrance.world != null) {
            val savedMapFile = File(SurfEvents.instance.dataFolder, "data/$gameName/map.json")
            Functions.restoreMapFromFile(savedMapFile) {
                if (SurfEvents.instance.debug) {
                    println("Map successfully restored for spleef!")
                }
            }
        }

        SpleefTasks.decreaseHealthTaskCancel()
        SpleefTasks.checkPositionTaskCancel()
        HandlerList.unregisterAll(SpleefEvents)
    }


    /*Method that destroy a 3x3 area around the given location*/
    fun destroyArea(location: Location) {
        val block = Functions.locationInInt(location)
        val xCenter = block.x.toInt()
        val zCenter = block.z.toInt()
        for (x in (xCenter - 1)..(xCenter + 1)) {
            for (z in (zCenter - 1)..(zCenter + 1)) {
                // The original y is kept while x and z are whole block numbers, so the 3x3 square
                // is on the layer at that height; for x 10 the columns are 9, 10 and 11.
                val currentLocation = Location(block.world, x.toDouble(), location.y, z.toDouble())
                // Without break-all only the listed materials are removed; with it any non-air
                // block is cleared.
                if (!breakAll) {
                    if (blocks.contains(currentLocation.block.type)) {
                        currentLocation.block.type = Material.AIR
                    }
                } else {
                    if (currentLocation.block.type != Material.AIR) {
                        currentLocation.block.type = Material.AIR
                    }
                }

            }
        }
    }
}
