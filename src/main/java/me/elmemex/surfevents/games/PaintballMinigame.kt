/*
 * Runs a two-team paintball round on top of the MiniGame base: settings are read from the game
 * file once at construction, players can pick a side with wool items while the game is announced,
 * and startGame fills and optionally balances the red and blue lists before creating a
 * PaintballShooter for each player. Until the start, side membership lives only in redTeam and
 * blueTeam; after it, shootersPlaying and teams hold each player's side and each team's score and
 * spawn. Eliminations remove players from both and end the game once a side is empty.
 * startAnnouncing registers PaintballEvents only after canGamestart passes, and finishActions
 * unregisters them and cancels the PaintballTasks timers.
 */
package me.elmemex.surfevents.games

import me.elmemex.surfevents.SurfEvents
import me.elmemex.surfevents.data.PaintballShooter
import me.elmemex.surfevents.data.PaintballTeamData
import me.elmemex.surfevents.enums.EliminationType
import me.elmemex.surfevents.enums.FinishType
import me.elmemex.surfevents.enums.GameStatus
import me.elmemex.surfevents.enums.MinigameType
import me.elmemex.surfevents.enums.PaintballTeams
import me.elmemex.surfevents.enums.PaintballTeams.BLUE_TEAM
import me.elmemex.surfevents.enums.PaintballTeams.RED_TEAM
import me.elmemex.surfevents.enums.ScoreboardType
import me.elmemex.surfevents.events.PaintballEvents
import me.elmemex.surfevents.tasks.PaintballTasks
import me.elmemex.surfevents.utils.FileUtils
import me.elmemex.surfevents.utils.MiniGame
import me.elmemex.surfevents.visual.VisualUtils
import org.bukkit.ChatColor
import org.bukkit.Color
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.LeatherArmorMeta
import org.bukkit.plugin.java.JavaPlugin

@Suppress("SpellCheckingInspection")
class PaintballMinigame(pl: JavaPlugin, path: String) :
    MiniGame(MinigameType.PAINTBALL, pl, path) {

    override val allowBuilding = false

    override val allowPvp = false

    override val disableHunger = true

    override val disableInventory = true

    override val disableDropitem = true

    override val clearInventory = true

    override val scoreboardType = ScoreboardType.TEAMSCORES

    /**
     * The configured name must match a Material constant once uppercased, otherwise
     * Material.valueOf throws and the game cannot be constructed.
     */
    val weapon = gameFile.getString("weapon").toString().uppercase().let { Material.valueOf(it) }
    /**
     * Used by isPlayerInShootDelay as a multiple of 50 ms, so the default of 5 allows one shot
     * every 250 ms.
     */
    val cooldown = gameFile.getInt("weapon-cooldown", 5)
    private val weaponName = gameFile.getString("weapon-name").toString()
    val invincibleTime = gameFile.getDouble("invincible-time")
    val killMessage = gameFile.getString("kill-message").toString()
    val lastKillMessage = gameFile.getString("last-kill-message").toString()
    private val teamFullMessage = gameFile.getString("team-full-message").toString()
    private val teamSelectedMessage = gameFile.getString("team-selected-message").toString()
    private val alreadyInTeamMessage = gameFile.getString("already-in-this-team").toString()
    private val team1Name = gameFile.getString("team1-name").toString()
    private val team2Name = gameFile.getString("team2-name").toString()

    private val team1Spawn = locationForPlayers(path, "entrance1")
    private val team2Spawn = locationForPlayers(path, "entrance2")

    var finalKill = false
    val gameTime = gameFile.getInt("time")

    /**
     * Filled by selectTeam before the start and by startGame for unassigned players;
     * eliminatePlayer shrinks them to detect a wiped-out side.
     */
    private val redTeam = mutableListOf<Player>()
    private val blueTeam = mutableListOf<Player>()

    /**
     * Keyed by player and filled in startGame; an entry is removed on elimination, so only
     * surviving players can win in getWinners or be teleported by respawnPlayer.
     */
    val shootersPlaying = mutableMapOf<Player, PaintballShooter>()

    val teams = mutableMapOf<PaintballTeams, PaintballTeamData>()

    /**
     * Both entrances must be in the same world; startAnnouncing refuses to announce otherwise.
     */
    override fun canGamestart(): Boolean {
        return team1Spawn.world == team2Spawn.world
    }

    override fun startGame() {
        time = gameTime

        super.startGame()

        // Rebuilt on every start, so scores always begin at 0.
        teams[RED_TEAM] = PaintballTeamData(0, team1Spawn, ChatColor.RED.toString() + team1Name)
        teams[BLUE_TEAM] = PaintballTeamData(0, team2Spawn, ChatColor.BLUE.toString() + team2Name)

        val remaining = mutableListOf<Player>()

        for (player in playersPlaying) {
            if (!redTeam.contains(player) && !blueTeam.contains(player)) {
                remaining.add(player)
            }
        }

        // Half rounded up: 5 players give a limit of 3 and 4 players give 2.
        val teamLimit =
            if (playersPlaying.size % 2 == 1) (playersPlaying.size / 2 + 1) else playersPlaying.size / 2

        // Slots red still has. With 5 players, 1 of whom picked red, count is 2, so two unassigned
        // players join red and the rest go blue; if red is already at or above the limit, count is
        // not positive and everyone unassigned joins blue.
        var count = teamLimit - redTeam.size

        while (count > 0 && remaining.isNotEmpty()) {
            // Unassigned players fill red in join order, until none are left; if too many players
            // picked blue, red stays smaller.
            val nextPlayer = remaining.first()
            remaining.removeFirst()
            redTeam.add(nextPlayer)
            count--
        }

        blueTeam.addAll(remaining)

        // Only one player is removed, so a gap of exactly one is evened out (red 3, blue 2 becomes
        // 2 and 2), while a larger gap stays uneven.
        if (gameFile.getBoolean("kick-if-uneven", false)) {
            if (redTeam.size != blueTeam.size) {
                when {
                    redTeam.size > blueTeam.size -> {
                        val player = redTeam.random()
                        eliminatePlayer(player, EliminationType.COMMANDINGAME)
                        VisualUtils.sendComponent(gameFile.getString("eliminated-to-balance-message").toString(), player)
                    }
                    else -> {
                        val player = blueTeam.random()
                        eliminatePlayer(player, EliminationType.COMMANDINGAME)
                        VisualUtils.sendComponent(gameFile.getString("eliminated-to-balance-message").toString(), player)
                    }
                }
            }
        }

        for (player in playersPlaying) {
            player.inventory.clear()
            // Side is decided by blue membership alone, so any player not in blueTeam becomes red.
            shootersPlaying[player] = if (blueTeam.contains(player)) {
                PaintballShooter(player, 0, BLUE_TEAM)
            } else {
                PaintballShooter(player, 0, RED_TEAM)
            }

            if (shootersPlaying[player]?.team == BLUE_TEAM) {
                scoreboard.teamBlue(player)
            } else {
                scoreboard.teamRed(player)
            }

            // Must follow the shootersPlaying entry and the teams setup above, because
            // respawnPlayer looks up the spawn through both.
            respawnPlayer(player)
            giveArmor(player)
            giveWeapon(player)
        }

        // finishActions stops this task again through finishGameTaskCancel.
        PaintballTasks.finishGame()
    }

    override fun eliminatePlayer(player: Player, type: EliminationType) {
        super.eliminatePlayer(player, type)
        shootersPlaying.remove(player)

        // A player not in blueTeam is treated as red; removing an absent player from redTeam has
        // no effect.
        if (blueTeam.contains(player)) {
            blueTeam.remove(player)
            if (blueTeam.size == 0) {
                // Finishing only while RUNNING keeps eliminations in other states from ending the
                // game; the winners passed in are the opposing side's list.
                if (gameStatus == GameStatus.RUNNING) finishGame(FinishType.REGULAR, redTeam)
            }
        } else {
            redTeam.remove(player)
            if (redTeam.size == 0) {
                if (gameStatus == GameStatus.RUNNING) finishGame(FinishType.REGULAR, blueTeam)
            }
        }
    }

    override fun finishActions() {
        super.finishActions()
        HandlerList.unregisterAll(PaintballEvents)
        PaintballTasks.invincibleTaskCancel()
        PaintballTasks.finishGameTaskCancel()
        PaintballTasks.cancelTieBreak()
    }

    override fun playerJoinGame(player: Player) {
        super.playerJoinGame(player)

        // Items are given only if the base join really added the player to playersPlaying.
        if (gameFile.getBoolean("enable-team-selection") && playersPlaying.contains(player)) giveTeamSelectionItems(
            player
        )
    }

    override fun startAnnouncing() {
        if (canGamestart()) {
            super.startAnnouncing()
            plugin.server.pluginManager.registerEvents(PaintballEvents, plugin)
        } else {
            // The announcement does not start and no listeners are registered.
            println("[SurfEvents] This game has some issues on its configuration.")
        }
    }

    /**
     * Rules: picking the current side is rejected, a lone player may switch freely, and otherwise
     * a side accepts players only while it holds fewer than half the players, rounded down. With 3
     * players the cap is 1, stricter than the 2 that startGame fills red to. If audience is null,
     * the side still changes but no message is sent.
     */
    fun selectTeam(player: Player, team: PaintballTeams) {
        val audience = SurfEvents.instance.audience
        val audPlayer = audience?.player(player)

        val teamCheck = when (team) {
            RED_TEAM -> redTeam
            BLUE_TEAM -> blueTeam
        }

        if (teamCheck.contains(player)) {
            audPlayer?.sendMessage(FileUtils.translateColors(alreadyInTeamMessage))
            return
        }

        if (playersPlaying.size == 1) {
            // Removing from both lists first makes a switch move the player instead of listing
            // them twice.
            redTeam.remove(player)
            blueTeam.remove(player)
            teamCheck.add(player)
            audPlayer?.sendMessage(FileUtils.translateColors(teamSelectedMessage))
            return
        }

        if (teamCheck.size >= playersPlaying.size / 2) {
            audPlayer?.sendMessage(FileUtils.translateColors(teamFullMessage))
        } else {
            redTeam.remove(player)
            blueTeam.remove(player)
            teamCheck.add(player)
            audPlayer?.sendMessage(FileUtils.translateColors(teamSelectedMessage))
        }
    }

    private fun giveTeamSelectionItems(player: Player) {
        val team1 = ItemStack(Material.RED_WOOL)
        val item1Meta = team1.itemMeta
        item1Meta?.setDisplayName(ChatColor.RED.toString() + team1Name)
        team1.itemMeta = item1Meta

        val team2 = ItemStack(Material.BLUE_WOOL)
        val item2Meta = team2.itemMeta
        item2Meta?.setDisplayName(ChatColor.BLUE.toString() + team2Name)
        team2.itemMeta = item2Meta

        // Slots 3 and 5 hold the red and blue choices, named like the team names used in
        // startGame.
        player.inventory.setItem(3, team1)
        player.inventory.setItem(5, team2)
    }

    private fun giveWeapon(player: Player) {
        val weaponStack = ItemStack(weapon)
        val weaponMeta = weaponStack.itemMeta

        weaponMeta?.setDisplayName(FileUtils.translateColorsLegacy(weaponName))

        // A missing model-data key gives 0 from getInt.
        weaponMeta?.setCustomModelData(gameFile.getInt("model-data"))

        weaponStack.itemMeta = weaponMeta
        player.inventory.setItem(0, weaponStack)
    }

    private fun giveArmor(player: Player) {
        // Colour comes from redTeam membership, matching the side given in startGame.
        val color = if (redTeam.contains(player)) Color.RED else Color.BLUE

        val helmet = ItemStack(Material.LEATHER_HELMET)
        // Leather armor items carry LeatherArmorMeta, which this cast relies on for setColor.
        val helmetMeta = helmet.itemMeta as LeatherArmorMeta
        helmetMeta.setColor(color)
        helmet.itemMeta = helmetMeta

        val chestplate = ItemStack(Material.LEATHER_CHESTPLATE)
        val chestplateMeta = chestplate.itemMeta as LeatherArmorMeta
        chestplateMeta.setColor(color)
        chestplate.itemMeta = chestplateMeta

        val leggings = ItemStack(Material.LEATHER_LEGGINGS)
        val leggingsMeta = leggings.itemMeta as LeatherArmorMeta
        leggingsMeta.setColor(color)
        leggings.itemMeta = leggingsMeta

        val boots = ItemStack(Material.LEATHER_BOOTS)
        val bootsMeta = boots.itemMeta as LeatherArmorMeta
        bootsMeta.setColor(color)
        boots.itemMeta = bootsMeta

        player.inventory.helmet = helmet
        player.inventory.chestplate = chestplate
        player.inventory.leggings = leggings
        player.inventory.boots = boots
    }

    fun getWinners() {
        // maxOf needs teams to be filled by startGame first.
        val highestScore = teams.values.maxOf { it.score }
        val winningTeams = teams.filter { it.value.score == highestScore }.keys.toList()
        // On a tied score, first() takes the earliest inserted team, and startGame inserts
        // RED_TEAM before BLUE_TEAM, so red's surviving shooters win.
        val winners = shootersPlaying.filter { it.value.team == winningTeams.first() }.keys.toList()

        finishGame(FinishType.REGULAR, winners)
    }

    /**
     * Returns true while the player is still cooling down; a false result also records the shot
     * time. With cooldown 5, a shot 200 ms after the last one returns true, and one 300 ms after
     * returns false and stores the new time. A delay of 0 lets the first shot through, and a
     * player with no shooter entry gets false with nothing recorded.
     */
    fun isPlayerInShootDelay(player: Player): Boolean {
        val currentTime = System.currentTimeMillis()
        val shooter = shootersPlaying[player] ?: return false
        val lastShootTime = shooter.delay
        val timeSinceLastShoot = currentTime - lastShootTime
        if (timeSinceLastShoot > 50 * cooldown) {
            shootersPlaying[player]?.delay = currentTime
            return false
        } else {
            return true
        }
    }

    fun respawnPlayer(player: Player) {
        // A player without a shooter entry looks up a null key, finds no data and is not
        // teleported, but is still passed to PaintballTasks.invincible.
        val data = teams[shootersPlaying[player]?.team]
        if (data != null) {
            player.teleport(data.spawnLocation)
        }

        PaintballTasks.invincible(player)
    }
}
