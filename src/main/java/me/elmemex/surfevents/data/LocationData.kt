/*
 * Stores a world name, coordinates, and an optional yaw and pitch.
 */
package me.elmemex.surfevents.data

data class LocationData(
    val world: String,
    val x: Double,
    val y: Double,
    val z: Double,
    val yaw: Float?,
    val pitch: Float?
)
