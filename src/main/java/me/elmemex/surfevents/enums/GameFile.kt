/*
 * Maps each of seven constants to a YAML file name, held in its type property.
 */
package me.elmemex.surfevents.enums

enum class GameFile(val type: String) {
    PARKOUR("parkour.yml"),
    BLOCKPARTY("blockparty.yml"),
    SPLEEF("spleef.yml"),
    PAINTBALL("paintball.yml"),
    TOPKILLER("topkiller.yml"),
    SUMO("sumo.yml"),
    BOATRACE("boatrace.yml")
}
